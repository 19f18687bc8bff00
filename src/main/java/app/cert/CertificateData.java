/*
 * Base for certificate values compared by bytes. The constructor stores a hash of a required
 * 25-byte array, and equals checks that hash before comparing the full bytes each subclass
 * returns. hashCode stays consistent with equals when a subclass hashes the first 25 bytes of what
 * getCertificateBytes returns, as ByteCertificate does.
 */
package app.cert;

import android.os.RemoteException;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import app.logging.K_2;
import app.logging.w_2;

public abstract class CertificateData extends K_2 {
    public final int hash;

    public CertificateData(byte[] bytes) {
        super("com.google.android.gms.common.internal.ICertData", 2);
        // Any other length throws IllegalArgumentException, so callers must pass exactly 25 bytes.
        com.google.android.gms.common.internal.Preconditions.checkArgument(bytes.length == 25);
        this.hash = Arrays.hashCode(bytes);
    }

    public static byte[] getLatin1Bytes(String str) {
        try {
            // Every Java platform must support ISO-8859-1, so the AssertionError is not expected
            // to occur.
            return str.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public abstract byte[] getCertificateBytes();

    @Override
    public final boolean equals(Object obj) {
        if (obj != null && (obj instanceof w_2)) {
            try {
                // Never taken; keeps the RemoteException handler below valid.
                if (false) {
                    throw (RemoteException) null;
                }
                w_2 other = (w_2) obj;
                // Cheap rejection: differing hashes mean differing prefixes, so the full
                // comparison is skipped.
                if (((CertificateData) other).hash != this.hash) {
                    return false;
                }
                byte[] otherBytes = ((CertificateData) other).getCertificateBytes();
                byte[] unwrapped = (byte[]) com.google.android.gms.dynamic.ObjectWrapper.unwrap(com.google.android.gms.dynamic.ObjectWrapper.wrap(otherBytes));
                return Arrays.equals(getCertificateBytes(), unwrapped);
            } catch (RemoteException e) {
                Log.e("GoogleCertificates", "Failed to get Google certificates from remote", e);
                return false;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
