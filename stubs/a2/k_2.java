// Stand-in for Google datatransport's internal DaggerTransportRuntimeComponent (package-private in transport-runtime).
package a2;

import javax.inject.Provider;

/** The transport runtime's object graph: executor, context, backend registry, schema manager, event store and runtime providers. */
public final class k_2 {
    public Provider b;
    public Provider d;
    public Provider e;
    public Provider g;
    public Provider k;
    public Provider n;
}
