package app.activity.listeners;

import android.preference.PreferenceManager;

import org.linphone.LinphoneActivity;

import Q2.d_2;
import Q2.i_2;
import app.chat.tasks.ChatTaskRunner;
import app.logging.AppUtils;

/**
 * The type code picks the task being handled: 0 fetches a push token, 1 signs out of Google, and
 * any other value deletes the push token.
 */
public final class PushTokenCompleteListener implements d_2 {
    public final int type;
    public final LinphoneActivity activity;

    public PushTokenCompleteListener(LinphoneActivity linphoneActivity, int i) {
        this.type = i;
        this.activity = linphoneActivity;
    }

    @Override
    public final void onComplete(i_2 task) {
        switch (this.type) {
            case 0:
                if (task.k()) {
                    AppUtils.logDebugDetail("LinphoneActivity", "Push token successfully retrieved from Firebase");
                    String str = (String) task.h();
                    LinphoneActivity linphoneActivity = this.activity;
                    // The token is stored under firebase_id before it is sent off on the
                    // background executor.
                    PreferenceManager.getDefaultSharedPreferences(linphoneActivity).edit().putString("firebase_id", str).apply();
                    LinphoneActivity.backgroundExecutor.submit(new ChatTaskRunner(str, linphoneActivity, 18));
                    return;
                }
                AppUtils.logErrorDetail("LinphoneActivity", "Push token cannot be retrieved from Firebase!!");
                return;
            case 1:
                AppUtils.logDebugDetail("Logout Routine", "Successfully logged out of Google SSO");
                return;
            default:
                // Deletion failure is only logged at debug level; nothing else happens.
                AppUtils.logDebugDetail("LinphoneActivity", "Firebase push token deletion was ".concat(task.k() ? "successful" : "unsuccessful"));
                return;
        }
    }
}
