/*
 * Handles Google Play Services task completions for LinphoneActivity, with the type code naming
 * the task. Type 0 handles push token retrieval, type 1 a Google sign-out, and any other type a
 * push token deletion, which is only logged.
 */
package app.activity.listeners;

import android.preference.PreferenceManager;

import org.linphone.LinphoneActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.chat.tasks.ChatTaskRunner;
import app.logging.AppUtils;

public final class PushTokenCompleteListener implements OnCompleteListener {
    public final int type;
    public final LinphoneActivity activity;

    public PushTokenCompleteListener(LinphoneActivity linphoneActivity, int i) {
        this.type = i;
        this.activity = linphoneActivity;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.type) {
            case 0:
                if (task.isSuccessful()) {
                    AppUtils.logDebugDetail("LinphoneActivity", "Push token successfully retrieved from Firebase");
                    // The token is saved under firebase_id in the default shared preferences
                    // before ChatTaskRunner mode 18 is submitted to the shared executor with the
                    // token. A failed task stores and submits nothing.
                    String str = (String) task.getResult();
                    LinphoneActivity linphoneActivity = this.activity;
                    PreferenceManager.getDefaultSharedPreferences(linphoneActivity).edit().putString("firebase_id", str).apply();
                    LinphoneActivity.executor.submit(new ChatTaskRunner(str, linphoneActivity, 18));
                    return;
                }
                AppUtils.logErrorDetail("LinphoneActivity", "Push token cannot be retrieved from Firebase!!");
                return;
            case 1:
                // The task result is not checked, so this message is logged whether or not the
                // sign-out succeeded.
                AppUtils.logDebugDetail("Logout Routine", "Successfully logged out of Google SSO");
                return;
            default:
                AppUtils.logDebugDetail("LinphoneActivity", "Firebase push token deletion was ".concat(task.isSuccessful() ? "successful" : "unsuccessful"));
                return;
        }
    }
}
