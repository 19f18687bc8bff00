/*
 * Registers a JCA provider under the name "AndroidKeyStore" that offers a KeyStore and an AES
 * KeyGenerator, both backed by the one static KEYS map. When the generator creates a key, it
 * stores it under the alias from its KeyGenParameterSpec, so a later KeyStore lookup by that alias
 * returns the same key. Call install before code asks for the keystore. Call uninstall afterwards
 * to remove the provider and clear every key, so later tests start empty.
 */
package app.util;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Test helper: an in-memory "AndroidKeyStore" provider (Robolectric has none), so that the app's
 * EncryptedSharedPreferences open as on a device. Keys are plain software AES keys.
 */
public final class FakeAndroidKeyStore extends Provider {
    /**
     * Static, so a Store and a generator built by separate JCA lookups see the same entries.
     * Entries live until uninstall clears them.
     */
    static final Map<String, Key> KEYS = new HashMap<>();

    private FakeAndroidKeyStore() {
        // The provider name must be exactly "AndroidKeyStore", because callers look up the
        // keystore and key generator by that name.
        super("AndroidKeyStore", 1.0, "In-memory AndroidKeyStore for tests");
        // JCA instantiates these classes by name through reflection, so Store and AesGenerator
        // must stay public with public no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    public static void install() {
        // The check goes by name, so a second install, or any provider already named
        // "AndroidKeyStore", leaves the installed one in place.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new FakeAndroidKeyStore());
        }
    }

    public static void uninstall() {
        Security.removeProvider("AndroidKeyStore");
        // Clearing the map as well keeps keys from one test from reaching the next, since the map
        // outlives the provider.
        KEYS.clear();
    }

    /**
     * Holds key entries only. Certificate lookups return null, certificate and raw-byte entries
     * throw, and load and store do nothing. The empty engineLoad still lets KeyStore.load succeed,
     * which KeyStore requires before any other call.
     */
    public static final class Store extends KeyStoreSpi {
        /**
         * The password is ignored, and an unknown alias gives null.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * Reports the time of the call, not the time the entry was stored.
         */
        @Override public Date engineGetCreationDate(String alias) { return new Date(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    /**
     * Works only when initialised with a KeyGenParameterSpec. The other two init forms leave spec
     * null, and generating then fails inside the try and comes out as IllegalStateException.
     */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override protected void engineInit(SecureRandom random) { }
        /**
         * A spec of any other type fails here with ClassCastException. The SecureRandom is
         * ignored.
         */
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) { spec = (KeyGenParameterSpec) params; }
        @Override protected void engineInit(int keySize, SecureRandom random) { }

        @Override
        protected SecretKey engineGenerateKey() {
            try {
                // SunJCE is named explicitly so the key comes from the JDK's own provider, not
                // from this one, which also registers KeyGenerator.AES.
                KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
                // A spec without a key size gets the Android keystore's AES default, 128 bits.
                generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 128);
                SecretKey key = generator.generateKey();
                // Stored under the spec's alias, replacing any key already there, so
                // KeyStore.getKey for that alias returns this key.
                KEYS.put(spec.getKeystoreAlias(), key);
                return key;
            } catch (Exception e) {
                // Wraps checked failures, such as a missing SunJCE provider or an unsupported key
                // size.
                throw new IllegalStateException(e);
            }
        }
    }
}
