/*
 * Converts a byte array, given a size, and may throw GeneralSecurityException.
 */
package crypto;

import java.security.GeneralSecurityException;

public interface ByteTransform {
    byte[] transform(byte[] data, int size) throws GeneralSecurityException;
}
