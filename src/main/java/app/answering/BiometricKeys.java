package app.answering;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyStore;

import javax.crypto.KeyGenerator;

/**
 * The Android keystore key that protects the saved login for biometric sign-in: an AES/CBC key
 * usable only after a strong biometric check, dropped when the enrolled biometrics change.
 */
public final class BiometricKeys {
    /**
     * No instances; only the static helpers are used.
     */
    private BiometricKeys() {
    }

    /** Creates (or replaces) the key under alias. */
    public static void createKey(String alias) {
        try {
            // Generating under an alias that already exists replaces that key.
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // After a new biometric enrollment this key becomes permanently unusable and has to be
            // created again.
            generator.init(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setUserAuthenticationRequired(true)
                    .setInvalidatedByBiometricEnrollment(true)
                    .build());
            generator.generateKey();
        } catch (Exception e) {
            // Failures are only printed, so the caller cannot tell that no key exists.
            e.printStackTrace();
        }
    }

    /** Removes the key under alias, if there is one. */
    public static void deleteKey(String alias) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore has to be loaded with null before any lookup.
            keyStore.load(null);
            if (keyStore.containsAlias(alias)) {
                keyStore.deleteEntry(alias);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
