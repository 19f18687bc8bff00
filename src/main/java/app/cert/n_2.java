// Play-services' certificate base that keeps its full bytes behind a weak cache (zzl, package-private in play-services-basement).
package app.cert;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public abstract class n_2 extends CertificateData {
    public static final WeakReference<byte[]> h = new WeakReference<>(null);
    public WeakReference<byte[]> g;
    private final byte[] encoded;

    public n_2(byte[] bytes) {
        // The superclass gets only the first 25 bytes; the full encoding is kept here.
        super(Arrays.copyOfRange(bytes, 0, 25));
        this.encoded = bytes;
    }

    @Override
    public final byte[] getCertificateBytes() {
        // The lock makes concurrent callers see a single cached array.
        synchronized (this) {
            byte[] bytes = this.g.get();
            // Once the collector clears the cache, it is refilled from the kept bytes.
            if (bytes == null) {
                bytes = this.encoded;
                this.g = new WeakReference<>(bytes);
            }
            return bytes;
        }
    }
}
