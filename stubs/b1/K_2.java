// Stand-in for Google datatransport's Uploader_Factory as the R8-inlined component fills it (transport-runtime's factory takes its providers in the constructor).
package b1;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader_Factory;

import javax.inject.Provider;

/** Provides the Uploader from its nine providers, in Uploader_Factory's order. */
public final class K_2 implements Provider<Uploader> {
    public Provider b;
    public Provider d;
    public Provider e;
    public Provider g;
    public Provider k;
    public Provider n;
    public Provider p;
    public Provider q;
    public Provider r;

    @Override
    public Uploader get() {
        return new Uploader_Factory(b, d, e, g, k, n, p, q, r).get();
    }
}
