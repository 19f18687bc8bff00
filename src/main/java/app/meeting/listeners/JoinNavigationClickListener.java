/*
 * On click, navigates from the join-or-login fragment through its NavController: mode 0 goes to
 * one destination ID and any other mode to another, with no arguments in either case.
 */
package app.meeting.listeners;

import android.view.View;

import androidx.navigation.fragment.NavHostFragment;

import com.lanralin.snapmobileandroid.video.JoinMeetingOrLoginFragment;

public final class JoinNavigationClickListener implements View.OnClickListener {
    public final int mode;
    public final JoinMeetingOrLoginFragment fragment;

    public JoinNavigationClickListener(JoinMeetingOrLoginFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;

    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                {
                    int defaultValue = JoinMeetingOrLoginFragment.DEFAULT_INT;
                    this.fragment.getClass();
                    // findNavController finds the NavController hosting this fragment; navigate
                    // throws if the ID cannot be reached from the current destination.
                    NavHostFragment.findNavController(this.fragment).navigate(2131362531, null);
                    return;
                }
            default:
                {
                    int defaultValue = JoinMeetingOrLoginFragment.DEFAULT_INT;
                    this.fragment.getClass();
                    // Every mode other than 0 navigates to this second destination.
                    NavHostFragment.findNavController(this.fragment).navigate(2131362530, null);
                    return;
                }
        }
    }
}
