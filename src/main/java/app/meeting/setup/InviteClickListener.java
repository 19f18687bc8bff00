/*
 * Click handler shared by two buttons of ParticipantListFragment, chosen by the action code.
 * Action 0 hands the selected attendees to the active MeetingActivity's controller as pending
 * invites and shows a confirmation snackbar. It then clears the selection, the search text, the
 * focus and the soft keyboard. Any other action only clears the search text.
 */
package app.meeting.setup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

public final class InviteClickListener implements View.OnClickListener {
    public final int action;
    public final ParticipantListFragment fragment;

    public InviteClickListener(ParticipantListFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        int id = action;
        ParticipantListFragment that = fragment;
        switch (id) {
            case 0:
                // Nothing happens unless a meeting is active and the user may invite; in that case
                // the selection is left untouched.
                if (!MeetingActivity.isMeetingActive() || !MeetingActivity.canInvite()) {
                    return;
                }

                MeetingActivity activity = MeetingActivity.instance;
                // pendingInvites now refers to the fragment's own list object, not a copy, and
                // that same list is cleared a few lines below.
                activity.controller.pendingInvites =
                        that.selectedList;

                // Show a confirmation message for one or several invites
                int size = that.selectedList.size();

                try {
                    // Uses the second string resource for two or more selected attendees and the
                    // first for zero or one.
                    boolean isTwoOrMore = size > 1;
                    int stringId = 2131952211;
                    if (isTwoOrMore) {
                        stringId = 2131952212;
                    }

                    String toastMsg = that.getString(stringId);

                    try {
                        com.google.android.material.snackbar.Snackbar.make(
                                activity.findViewById(R.id.container),
                                toastMsg,
                                -1
                        ).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even when building or showing the message failed, because both message
                // steps catch and log their exceptions.
                that.selectedList.clear();
                that.searchField.setText("");
                try {
                    that.searchField.clearFocus();
                    // getActivity() returns null once the fragment is detached; the resulting
                    // exception is caught and only logged.
                    InputMethodManager imm = (InputMethodManager) that.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(that.searchField.getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                // Action 1 is wired to the clear button in ParticipantListFragment.
                fragment.searchField.setText("");
                return;
        }
    }
}
