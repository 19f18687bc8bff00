/*
 * Handles taps for SsoEnrollmentFragment, which gives index 0 to its forgot-password text and 1 to
 * its login button. Index 0 returns to a new LoginFragment, or to the host's subscriberFragment
 * when the fragment was opened with the "subscriber" flag. Any other index runs attemptLogin. The
 * host activity must be a LoginActivity, or the cast fails.
 */
package app.calllog;

import android.view.View;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;

public final class SsoEnrollClickListener implements View.OnClickListener {
    public final int index;
    public final SsoEnrollmentFragment fragment;

    public SsoEnrollClickListener(SsoEnrollmentFragment ssoEnrollmentFragment, int i) {
        this.index = i;
        this.fragment = ssoEnrollmentFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        SsoEnrollmentFragment ssoEnrollmentFragment = this.fragment;
        switch (i) {
            case 0:
                LoginActivity loginActivity = (LoginActivity) ssoEnrollmentFragment.getActivity();
                if (!ssoEnrollmentFragment.isSubscriber) {
                    loginActivity.getClass();
                    loginActivity.showFragment(new LoginFragment());
                    return;
                } else {
                    loginActivity.showFragment(loginActivity.subscriberFragment);
                    return;
                }
            default:
                SsoEnrollmentFragment.attemptLogin(ssoEnrollmentFragment);
                return;
        }
    }
}
