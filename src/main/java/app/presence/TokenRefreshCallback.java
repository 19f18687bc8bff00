package app.presence;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.Map;

public final class TokenRefreshCallback implements Q2.d_2
{
  public final int kind;
  public final Object primary;
  public final Object secondary;

  public TokenRefreshCallback(j1.c_2 tracker, Q2.j_2 source)
  {
    this.kind = 0;
    this.secondary = tracker;
    this.primary = source;
  }

  public TokenRefreshCallback(SharedPreferences sharedPreferences, Context context)
  {
    this.kind = 1;
    this.primary = sharedPreferences;
    this.secondary = context;
  }

  @Override
  public final void onComplete(Q2.i_2 task)
  {
    int kind = this.kind;
    Object secondary = this.secondary;
    Object primary = this.primary;
    // Kind 0 removes the finished source from the tracker; kind 1 uses the Google sign-in result
    // to refresh the session.
    switch (kind)
    {
      case 0:
        j1.c_2 tracker = (j1.c_2) secondary;
        Q2.j_2 source = (Q2.j_2) primary;
        ((Map) tracker.e).remove(source);
        return;
      default:
        try
        {
          // Throws when sign-in failed, which sends the user to login instead.
          String tokenId = ((GoogleSignInAccount) task.i(s2.d_2.class))
                                                                     .e;
          ((SharedPreferences) primary).edit().putLong("accessedSSO", System.currentTimeMillis()).apply();

          // Creates the shared utility lazily if nothing has yet.
          if (VolleyUtility.instance == null) VolleyUtility.instance = new VolleyUtility();

          VolleyUtility.instance.refreshWithGoogleToken((Context) secondary, tokenId);
          return;
        }
        catch (s2.d_2 exception)
        {
          u2.j_2.e("Refresh Google SSO Token", "Code: " + exception.b.b + ", Message: " + exception.getMessage());
          VolleyUtility.kickToLogin((Context) secondary);
          return;
        }
    }
  }
}
