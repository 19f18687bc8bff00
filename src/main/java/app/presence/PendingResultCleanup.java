package app.presence;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import java.util.Map;

/**
 * Drops the pending result from the tracker map once its status arrives, so finished results are
 * not kept.
 */
public final class PendingResultCleanup implements s2.j_2 {
    public final j1.c_2 tracker;
    public final BasePendingResult pendingResult;

    public PendingResultCleanup(j1.c_2 tracker, d_2 pendingResult) {
        this.tracker = tracker;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void a(Status status) {
        ((Map) this.tracker.d).remove(this.pendingResult);
    }
}
