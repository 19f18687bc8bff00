// Stand-in for Firebase Crashlytics' internal DataCollectionArbiter (firebase-crashlytics is not served).
package crashreports;

import java.util.concurrent.CompletableFuture;

/** Completed once the user allows crash data to be sent. */
public final class DataCollectionGate {
    public final CompletableFuture<Void> permissionSignal = new CompletableFuture<>();
}
