/*
 * Links the call history details screen's search box and fragment results to its state. Typed text
 * filters four contact adapters, and a returned contact replaces the shown one and is reported to
 * the parent fragment manager.
 */
package app.chat;

import android.os.Bundle;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentResultListener;

import app.callhistory.Contact;

import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;

public final class CallHistorySearchListener implements SearchView.OnQueryTextListener, FragmentResultListener {

    public final CallHistoryDetailsFragment fragment;

    public CallHistorySearchListener(CallHistoryDetailsFragment callHistoryDetailsFragment) {
        this.fragment = callHistoryDetailsFragment;
    }

    @Override
    public boolean onQueryTextSubmit(String item) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String filter) {
        // apply the query to every contact list
        fragment.sipContactsAdapter.filter.filter(filter);
        fragment.allContactsAdapter.filter.filter(filter);
        fragment.sipPeersAdapter.filter.filter(filter);
        fragment.phoneContactsAdapter.filter.filter(filter);
        // Returning false leaves the SearchView to its own default handling.
        return false;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        // The request key is not checked; only a result carrying "contact" has any effect.
        if (result.getSerializable("contact") != null) {
            Contact contact = (Contact) result.getSerializable("contact");
            CallHistoryDetailsFragment.refreshContact(contact);
            fragment.bindDetails();
            fragment.updatePending = true;
            Bundle resultContactUpdate = new Bundle();
            resultContactUpdate.putBoolean("isContactUpdated", fragment.updatePending);
            // The parent receives "contactUpdated" with isContactUpdated set to true, because
            // updatePending is set just before.
            fragment.getParentFragmentManager().setFragmentResult("contactUpdated", resultContactUpdate);
        }
    }

}
