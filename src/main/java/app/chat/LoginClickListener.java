/*
 * Handles the two buttons of the token screen. Mode 0 returns to the previous screen when the
 * fragment was opened for a refresh. Otherwise it replaces the fragment with a fresh LoginFragment
 * whose loginAlreadyAttempted argument is true. Any other mode submits the login.
 */
package app.chat;

import android.os.Bundle;
import android.view.View;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;

public final class LoginClickListener implements View.OnClickListener {
    public final int mode;
    public final TokenFragment host;

    public LoginClickListener(TokenFragment tokenFragment, int i) {
        this.mode = i;
        this.host = tokenFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.mode;
        TokenFragment tokenFragment = this.host;
        switch (i) {
            case 0:
                if (tokenFragment.isRefresh) {
                    tokenFragment.getActivity().onBackPressed();
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("loginAlreadyAttempted", true);
                LoginFragment loginFragment = new LoginFragment();
                loginFragment.setArguments(bundle);
                ((LoginActivity) tokenFragment.getActivity()).showFragment(loginFragment);
                return;
            default:
                // Submission is delegated to the fragment's static helper, with the fragment
                // itself as the argument.
                TokenFragment.submitLogin(tokenFragment);
                return;
        }
    }
}
