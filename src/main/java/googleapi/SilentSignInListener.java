package googleapi;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

/**
 * Finishes a silent Google sign-in that did not complete at once: a signed-in account's ID token
 * is exchanged for API tokens, and a failed sign-in goes back to the login screen.
 */
public final class SilentSignInListener implements OnCompleteListener<GoogleSignInAccount> {
    public final SharedPreferences preferences;
    public final Context context;

    public SilentSignInListener(SharedPreferences preferences, Context context) {
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public void onComplete(Task<GoogleSignInAccount> task) {
        // A failed task or one with no account sends the user back to login, and nothing is
        // stored.
        if (!task.isSuccessful() || task.getResult() == null) {
            VolleyUtility.kickToLogin(this.context);
            return;
        }
        // The time of this SSO access is stored only after a successful sign-in.
        this.preferences.edit().putLong("accessedSSO", System.currentTimeMillis()).apply();
        // The shared VolleyUtility is created here on first use.
        if (VolleyUtility.instance == null) {
            VolleyUtility.instance = new VolleyUtility();
        }
        VolleyUtility.instance.requestGoogleTokens(this.context, task.getResult().getIdToken());
    }
}
