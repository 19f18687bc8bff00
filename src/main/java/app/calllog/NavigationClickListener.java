/*
 * Click handler for the subscriber chooser inside the login activity. Kind 0 returns to the plain
 * login form, kind 1 signs in as the chosen subscriber, and any other kind repeats the single
 * sign-on login with the fragment's stored token. Each branch casts the host activity to
 * LoginActivity, so the fragment must be attached to one.
 */
package app.calllog;

import android.view.View;

import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.login.LoginFragment;

import org.json.JSONObject;

public final class NavigationClickListener implements View.OnClickListener {
    public final int kind;
    public final SsoChooseSubscriberFragment owner;

    public NavigationClickListener(SsoChooseSubscriberFragment ssoChooseSubscriberFragment, int i) {
        this.kind = i;
        this.owner = ssoChooseSubscriberFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                LoginActivity loginActivity = (LoginActivity) this.owner.getActivity();
                loginActivity.showFragment(new LoginFragment());
                return;
            case 1:
                SsoChooseSubscriberFragment ssoChooseSubscriberFragment2 = this.owner;
                JSONObject subscriber = ssoChooseSubscriberFragment2.getSubscriber(ssoChooseSubscriberFragment2.selectedIndex);
                try {
                    // The list is hidden (4, INVISIBLE, keeping its space), and the avatar and
                    // spinner are raised above it before the login call, so the wait state shows
                    // at once.
                    ssoChooseSubscriberFragment2.container.setVisibility(4);
                    ssoChooseSubscriberFragment2.avatarView.bringToFront();
                    ssoChooseSubscriberFragment2.progressBar.bringToFront();
                    ssoChooseSubscriberFragment2.avatarView.setVisibility(0);
                    ssoChooseSubscriberFragment2.progressBar.setVisibility(0);
                    // A missing subscriber_login key throws JSONException, which is only logged;
                    // the views changed above stay in their waiting state.
                    String string = subscriber.getString("subscriber_login");
                    ((LoginActivity) ssoChooseSubscriberFragment2.getActivity()).selectSubscriber(string);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                SsoChooseSubscriberFragment ssoChooseSubscriberFragment = this.owner;
                ((LoginActivity) ssoChooseSubscriberFragment.getActivity()).loginWithSso(ssoChooseSubscriberFragment.token, true, ssoChooseSubscriberFragment.isGoogle);
                return;
        }
    }
}
