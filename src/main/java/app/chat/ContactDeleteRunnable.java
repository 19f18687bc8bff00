/*
 * Deletes the contact shown in a ContactDetailsFragment in two steps chosen by the action code.
 * Step 0 drops it from the three shared ServerContact lists and posts a "delete" action. It then
 * resets call history when that screen is visible and queues step 1 on the UI thread. Step 1 shows
 * a success snackbar and triggers vibration feedback. The owner's d field is cast to
 * ContactDetailsFragment, so it must hold one.
 */
package app.chat;

import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;

import app.callhistory.ServerContact;
import app.calllog.CallHistoryFragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

public final class ContactDeleteRunnable implements Runnable {
    public final int action;
    public final com.google.firebase.messaging.r_2 owner;

    public ContactDeleteRunnable(com.google.firebase.messaging.r_2 owner, int i) {
       this.action = i;
       this.owner=owner;

    }

    @Override
    public final void run() {

        int i = this.action;
        com.google.firebase.messaging.r_2 owner = this.owner;

        switch (i) {
            case 0:
                ArrayList<ServerContact> arrayList = ServerContact.otherContacts;
                Object t = owner.d;
                arrayList.remove(((ContactDetailsFragment) t).contact);
                ServerContact.regularContacts.remove(((ContactDetailsFragment) t).contact);
                ServerContact.sharedContacts.remove(((ContactDetailsFragment) t).contact);
                ServerContact.postContactAction(((ContactDetailsFragment) t).getContext(), (ServerContact) ((ContactDetailsFragment) t).contact, "delete", "notUpdating");
                if (CallHistoryFragment.visibleInstance != null) {
                    CallHistoryFragment.resetCallHistory();
                }
                // Without an attached activity the confirmation step never runs.
                if (((ContactDetailsFragment) owner.d).getActivity() != null) {
                    ((ContactDetailsFragment) owner.d).getActivity().runOnUiThread(new ContactDeleteRunnable(owner, 1));
                    return;
                }
                return;
            default:
                ((LinphoneActivity) ((ContactDetailsFragment) owner.d).getActivity()).showSnackbar(0, ((ContactDetailsFragment) owner.d).getString(R.string.info_remove_contact_ok));
                AppPrefsUtils.vibrateForEvent(3, ((ContactDetailsFragment) owner.d).getContext());
                return;
        }
    }
}
