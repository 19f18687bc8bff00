/*
 * Removes a pending result from a shared map when it completes, whatever its status, so the map
 * keeps only results still outstanding.
 */
package app.presence;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Map;

public final class PendingResultCleanup implements PendingResult.StatusListener {
    public final Map tracker;
    public final BasePendingResult pendingResult;

    public PendingResultCleanup(Map tracker, BasePendingResult pendingResult) {
        this.tracker = tracker;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void onComplete(Status status) {
        // The map is raw-typed and the pending result is used as its key; if the key is absent
        // nothing changes.
        this.tracker.remove(this.pendingResult);
    }
}
