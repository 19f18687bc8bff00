// Stand-in for Glide's internal DefaultConnectivityMonitor (package-private in glide 4.16).
package app.monitoring;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.connectivity.ConnectivityListener;

/** Last known connectivity state and the request manager's listener to tell of changes. */
public final class ConnectivityMonitor {
    public volatile boolean connected;
    public ConnectivityListener listener;

    /** True when the active network is connected; as Glide, true when the state cannot be read. */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo;
        try {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (RuntimeException e) {
            return true;
        }
        return networkInfo != null && networkInfo.isConnected();
    }
}
