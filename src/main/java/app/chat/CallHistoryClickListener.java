/*
 * Handles the buttons on the call history details screen, with each button's role fixed by the
 * action code given at construction. Every branch reads the shared static
 * CallHistoryDetailsFragment.callHistory, so it must be set before any click arrives. The branches
 * open the contact, dismiss the confirm dialog, place a call, start adding the number as a
 * contact, or show the contact picker. The remaining branch opens a chat whose id comes from
 * ApiClient.md5Hex over the sorted session participants.
 */
package app.chat;

import android.os.Bundle;
import android.view.View;

import app.callhistory.ContactCard;
import app.callhistory.DirectoryFilter;
import app.callhistory.UserSession;
import app.api.ApiClient;
import app.logging.AppUtils;
import app.util.CallIdMapper;
import sorting.ContactComparator;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.linphone.LinphoneActivity;

public final class CallHistoryClickListener implements View.OnClickListener {

    /**
     * Selects the branch in onClick: 0 to 4 are specific buttons, and any other value opens the
     * chat.
     */
    public final int action;
    public final CallHistoryDetailsFragment fragment;

    public CallHistoryClickListener(final CallHistoryDetailsFragment callHistoryDetailsFragment,final int action) {
        this.action = action;
        this.fragment = callHistoryDetailsFragment;
    }

    @Override
    public void onClick(View view) {
        switch (this.action) {
            case 0: { // View Contact
                final Bundle bundle = new Bundle();
                // The flag tells the contact detail screen whether the contact is a device
                // ContactCard or another kind.
                if(CallHistoryDetailsFragment.callHistory.contact instanceof ContactCard) {
                    bundle.putBoolean("is_phone_contact",true);
                }
                else {
                    bundle.putBoolean("is_phone_contact",false);
                }
                // The contact must be Serializable, otherwise this cast throws ClassCastException.
                bundle.putSerializable("contact", (Serializable) CallHistoryDetailsFragment.callHistory.contact);
                bundle.putBoolean("FromCallHistory", true);
                ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(R.id.contactDetailFragment, bundle);
                break;
            }
            case 1:
                fragment.confirmDialog.dismiss();
                break;
            case 2:
                ((LinphoneActivity) fragment.requireActivity()).makeCall(CallHistoryDetailsFragment.callHistory.number);
                break;
            case 3: {
                HashMap<String, String> addarguments = new HashMap<>();
                // The value goes under "number", the key AddContactArgs.fromBundle reads back; a
                // null number is passed on as null.
                addarguments.put("number", CallHistoryDetailsFragment.callHistory.number);
                final Bundle bundle = new Bundle();
                if (addarguments.containsKey("number")) {
                    bundle.putString("number", addarguments.get("number"));
                }
                ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(R.id.addToContactParamsFragment, bundle);
                break;
            }
            case 4:
                // show the contacts bottom sheet
                try {
                    // Any failure while showing the picker is only logged, so this click does not
                    // propagate the exception.
                    fragment.showContactPicker();
                } catch (Exception exp) {
                    AppUtils.logDebugDetail("CHDetailsFragment", "showContactsBottomSheetDialog: " + exp.getMessage());
                }
                break;
            default: {
                final ArrayList<String> session = new ArrayList<String>();
                final String recipient = CallHistoryDetailsFragment.callHistory.number;
                // Only the part before any "@" is measured. "5551234567@host" counts as 10
                // characters and takes this branch, while "1234" or a null recipient takes the
                // else branch.
                if (recipient != null && !recipient.equals("")
                        && (recipient.contains("@") ? recipient.substring(0, recipient.indexOf("@")) : recipient).length() >= 10) {
                    ArrayList<DirectoryFilter> notifs = DirectoryFilter.history;
                    DirectoryFilter number = null;
                    if (notifs != null && !notifs.isEmpty()) {
                        // The saved "Saved SMS Number" preference is used as an index into
                        // DirectoryFilter.history, so it must lie within the list's size.
                        number = notifs.get(CallIdMapper.getInt(fragment.preferences, "Saved SMS Number"));
                    }
                    // A bare 10-character number gets a leading "1", so "5551234567" becomes
                    // "15551234567". The test uses the whole string, so "5551234567@host" is kept
                    // as is.
                    session.add(recipient.length() == 10 ? "1" + recipient : recipient);
                    if (number != null) {
                        session.add(number.prefix);
                    }
                    session.add(UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
                    session.add(UserSession.getDomain());
                } else {
                    session.add(UserSession.getDomain());
                    session.add(UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
                    // A null recipient is joined here as the text "null".
                    session.add(recipient + "@" + UserSession.getDomain());
                }
                // Sorting with ContactComparator before joining makes the id follow that
                // comparator's order rather than the order of the add calls above.
                Collections.sort(session, new ContactComparator(8, fragment));
                String sessionSet = "";
                for (int i = 0; i < session.size(); i++) {
                    sessionSet += session.get(i);
                }
                // Commas are stripped from the joined text before ApiClient.md5Hex runs, and its
                // result becomes the chat "id".
                sessionSet = sessionSet.replaceAll(",", "");
                String encodedString = ApiClient.md5Hex(sessionSet);
                final Bundle bundle = new Bundle();
                bundle.putString("number", recipient);
                bundle.putStringArrayList("participants", null);
                bundle.putString("id", encodedString);
                ((LinphoneActivity) fragment.requireActivity()).chatNumber = recipient;
                ((LinphoneActivity) fragment.requireActivity()).getNavController().navigate(R.id.chatFragment, bundle);
                break;
            }
        }
    }

}
