// Stand-in for Firebase Crashlytics' internal CrashlyticsCore background initialization (firebase-crashlytics is not served).
package crashreports;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import config.SettingsData;

/** Crashlytics' core: holds the settings its background initialization ran with. */
public final class CrashWorker {
    public SettingsData settings;

    /** Runs the background initialization with these settings; nothing is sent from this stand-in. */
    public static Task<Void> process(CrashWorker worker, SettingsData settings) {
        worker.settings = settings;
        return Tasks.forResult(null);
    }
}
