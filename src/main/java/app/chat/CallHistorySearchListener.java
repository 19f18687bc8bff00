package app.chat;

import android.os.Bundle;

import androidx.fragment.app.i0_2;

import app.callhistory.Contact;
import app.ui.SearchQueryListener;

import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;

/**
 * Passes the search query on to every contact list and takes contact results sent back from other
 * screens.
 */
public final class CallHistorySearchListener implements SearchQueryListener, i0_2 {

    public final CallHistoryDetailsFragment fragment;

    public CallHistorySearchListener(CallHistoryDetailsFragment callHistoryDetailsFragment) {
        this.fragment = callHistoryDetailsFragment;
    }

    @Override
    public void onQuerySubmitted(String item) {
    }

    @Override
    public void onQueryChanged(String filter) {
        // apply the query to every contact list
        fragment.sipContactsAdapter.contactFilter.filter(filter);
        fragment.allContactsAdapter.contactFilter.filter(filter);
        fragment.sipPeersAdapter.contactFilter.filter(filter);
        fragment.phoneContactsAdapter.contactFilter.filter(filter);
    }

    @Override
    public void d(Bundle result, String requestKey) {
        // A result without a contact is ignored.
        if (result.getSerializable("contact") != null) {
            Contact contact = (Contact) result.getSerializable("contact");
            CallHistoryDetailsFragment.refreshContact(contact);
            fragment.bindDetails();
            // The pending flag is set before it is sent, so the parent always receives true here.
            fragment.updatePending = true;
            Bundle resultContactUpdate = new Bundle();
            resultContactUpdate.putBoolean("isContactUpdated", fragment.updatePending);
            fragment.getParentFragmentManager().Z(resultContactUpdate, "contactUpdated");
        }
    }

}
