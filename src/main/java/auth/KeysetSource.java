/*
 * Passes mode and source straight to KeyStoreLoader and adds nothing more; the constructor may
 * throw the key store loading exceptions it declares.
 */
package auth;

import keystore.KeyStoreLoader;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public final class KeysetSource extends KeyStoreLoader {
    public KeysetSource(int mode, Object source) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        super(mode, source);
    }
}
