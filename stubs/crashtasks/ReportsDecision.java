// Stand-in for Firebase Crashlytics' internal submitAllReports continuation (firebase-crashlytics is not served).
package crashtasks;

import com.google.android.gms.tasks.Task;

import crashreports.CrashController;

/** The controller whose unsent reports are decided on, and the task the send waits for. */
public final class ReportsDecision {
    public CrashController controller;
    public Task<?> pendingOperation;
}
