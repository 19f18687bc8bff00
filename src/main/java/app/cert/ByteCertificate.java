/*
 * Holds full certificate bytes while passing only the first 25 bytes up for hashing.
 */
package app.cert;

import java.util.Arrays;

public final class ByteCertificate extends CertificateData {
    public final byte[] bytes;

    public ByteCertificate(byte[] data) {
        super(Arrays.copyOfRange(data, 0, 25));
        this.bytes = data;
    }

    @Override
    public final byte[] getCertificateBytes() {
        return this.bytes;
    }
}
