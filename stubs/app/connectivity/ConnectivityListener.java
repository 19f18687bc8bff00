// Stand-in for Glide's internal RequestManager.RequestManagerConnectivityListener (private in glide 4.16).
package app.connectivity;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestTracker;

/** The request manager (its lock) and the tracker whose requests restart on reconnect. */
public final class ConnectivityListener {
    /**
     * This has no onConnectivityChanged, unlike Glide's listener, which restarts the tracker's
     * requests on reconnect.
     */
    public RequestManager lock;
    public RequestTracker handler;
}
