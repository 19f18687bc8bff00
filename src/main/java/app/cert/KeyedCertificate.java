/*
 * Certificate data that also carries an integer flags value.
 */
package app.cert;

public final class KeyedCertificate extends n_2 {
    public final int flags;

    public KeyedCertificate(byte[] bytes, int i) {
        super(bytes);
        this.flags = i;
        this.g = h;
    }
}
