// Stand-in for Firebase Crashlytics' internal cached-report send continuation (firebase-crashlytics is not served).
package crashtasks;

import android.util.Log;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;

/** Sends the cached reports once the app settings are known; this stand-in has no backend to send to. */
public final class ReportSendTask implements SuccessContinuation<Object, Void> {
    public final Object owner;
    public final Executor executor;
    public final int kind;

    public ReportSendTask(Object owner, Executor executor, int kind) {
        this.owner = owner;
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public Task<Void> then(Object settings) {
        if (settings == null) {
            Log.w("FirebaseCrashlytics", "Received null app settings at app startup. Cannot send cached reports");
        }
        return Tasks.forResult(null);
    }
}
