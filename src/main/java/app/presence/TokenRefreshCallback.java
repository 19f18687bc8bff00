/*
 * Handles the result of a Google sign-in task. On success it stores the current time under
 * accessedSSO in the given preferences and passes the account's ID token to
 * VolleyUtility.requestGoogleTokens; on failure it logs the status code and message and sends the
 * user back to login.
 */
package app.presence;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

public final class TokenRefreshCallback implements OnCompleteListener<GoogleSignInAccount>
{
  /**
   * Always 1 from the only constructor; the switch in onComplete has only a default branch, so
   * this value does not change the path taken.
   */
  public final int kind;
  public final Object primary;
  public final Object secondary;

  public TokenRefreshCallback(SharedPreferences sharedPreferences, Context context)
  {
    this.kind = 1;
    this.primary = sharedPreferences;
    this.secondary = context;
  }

  @Override
  public final void onComplete(Task<GoogleSignInAccount> task)
  {
    int kind = this.kind;
    Object secondary = this.secondary;
    Object primary = this.primary;
    // Kind 1 uses the Google sign-in result to refresh the session.
    switch (kind)
    {
      default:
        try
        {
          // getResult throws the task's ApiException when sign-in failed, which leads to the catch
          // below instead of saving the timestamp.
          String tokenId = task.getResult(ApiException.class)
                                                                     .getIdToken();
          ((SharedPreferences) primary).edit().putLong("accessedSSO", System.currentTimeMillis()).apply();

          // Creates the shared VolleyUtility instance on first use.
          if (VolleyUtility.instance == null) VolleyUtility.instance = new VolleyUtility();

          VolleyUtility.instance.requestGoogleTokens((Context) secondary, tokenId);
          return;
        }
        catch (ApiException exception)
        {
          Log.e("Refresh Google SSO Token", "Code: " + exception.getStatusCode() + ", Message: " + exception.getMessage());
          VolleyUtility.kickToLogin((Context) secondary);
          return;
        }
    }
  }
}
