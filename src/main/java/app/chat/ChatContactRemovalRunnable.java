/*
 * Deletes the contact shown in a ContactDetailsFragment2 and then confirms, with the action code
 * picking the step. Step 0 removes the contact from the three shared ServerContact lists and posts
 * a "delete" action. It then refreshes call history when that screen is visible and schedules step
 * 1 on the UI thread. Step 1 shows a success snackbar and navigates back. The FfmpegResultCallback
 * serves only as a holder, and its host must be the details fragment.
 */
package app.chat;

import app.callhistory.ServerContact;
import app.calllog.CallHistoryFragment;
import com.lanralin.snapmobileandroid.R;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

public final class ChatContactRemovalRunnable implements Runnable {
    public final int action;
    public final FfmpegResultCallback owner;

    public ChatContactRemovalRunnable(FfmpegResultCallback ffmpegResultCallback, int i) {
       this.action = i;
       this.owner=ffmpegResultCallback;

    }

    @Override
    public final void run() {
        int i = this.action;
        FfmpegResultCallback ffmpegResultCallback = this.owner;

        switch (i) {
            case 0:
                ArrayList<ServerContact> arrayList = ServerContact.otherContacts;
                Object t = ffmpegResultCallback.host;
                // The same contact object is removed from each list, so it disappears locally
                // whichever list held it.
                arrayList.remove(((ContactDetailsFragment2) t).currentContact);
                ServerContact.regularContacts.remove(((ContactDetailsFragment2) t).currentContact);
                ServerContact.sharedContacts.remove(((ContactDetailsFragment2) t).currentContact);
                ServerContact.postContactAction(((ContactDetailsFragment2) t).getContext(), (ServerContact) ((ContactDetailsFragment2) t).currentContact, "delete", "notUpdating");
                if (CallHistoryFragment.visibleInstance != null) {
                    CallHistoryFragment.resetCallHistory();
                }

                // A detached fragment has no activity, so the confirmation step is skipped.
                if (((ContactDetailsFragment2) ffmpegResultCallback.host).getActivity() != null) {
                    ((ContactDetailsFragment2) ffmpegResultCallback.host).getActivity().runOnUiThread(new ChatContactRemovalRunnable(ffmpegResultCallback, 1));
                    return;
                }
                return;
            // This step casts the activity to LinphoneActivity and touches views, so it must run
            // on the UI thread.
            default:
                ((LinphoneActivity) ((ContactDetailsFragment2) ffmpegResultCallback.host).getActivity()).showSnackbar(0, ((ContactDetailsFragment2) ffmpegResultCallback.host).getString(R.string.info_remove_contact_ok));
                ((ContactDetailsFragment2) ffmpegResultCallback.host).getActivity().onBackPressed();
                return;
        }


    }
}
