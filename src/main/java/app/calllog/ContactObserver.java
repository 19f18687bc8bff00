/*
 * Routes contact-list LiveData into ContactFragment, with kind naming the list: 0 server, 1
 * shared, 2 personal, 3 all, 4 compact residential, and any other kind phone contacts. Each list
 * is stored on the fragment and shown only when ContactFragment.contactType selects that list.
 * Phone contacts are also merged with the view model's other lists, and the result is posted back
 * through the view model's LiveData.
 */
package app.calllog;

import androidx.lifecycle.Observer;

import app.callhistory.UserSession;
import app.logging.AppUtils;
import androidx.core.content.ContextCompat;
import app.viewmodel.ContactListViewModel;

import java.util.ArrayList;
import java.util.List;

public final class ContactObserver implements Observer {
    public final int kind;
    public final ContactFragment owner;

    public ContactObserver(ContactFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object data) {
        int i = kind;
        ContactFragment contactFragment = owner;
        switch (i) {
            case 0: {
                ArrayList contacts = (ArrayList) data;
                boolean listEnabled = ContactFragment.listEnabled;
                if (contacts != null) {
                    AppUtils.logDebugDetail("ContactFragment", "Server contacts observer, size " + contacts.size());
                    contactFragment.serverContacts = contacts;
                    // Every list except phone contacts is posted with true. A list is stored even
                    // when a different type is on screen.
                    if (ContactFragment.contactType == 2) {
                        contactFragment.postContactList(contacts, true);
                    }
                }
                return;
            }
            case 1: {
                ArrayList contacts = (ArrayList) data;
                boolean listEnabled = ContactFragment.listEnabled;
                if (contacts != null) {
                    AppUtils.logDebugDetail("ContactFragment", "Shared contacts observer, size " + contacts.size());
                    contactFragment.sharedContacts = contacts;
                    if (ContactFragment.contactType == 3) {
                        contactFragment.postContactList(contacts, true);
                    }
                }
                return;
            }
            case 2: {
                ArrayList contacts = (ArrayList) data;
                boolean listEnabled = ContactFragment.listEnabled;
                if (contacts != null) {
                    AppUtils.logDebugDetail("ContactFragment", "Saved contacts observer, size " + contacts.size());
                    contactFragment.personalContacts = contacts;
                    if (ContactFragment.contactType == 1) {
                        contactFragment.postContactList(contacts, true);
                    }
                }
                return;
            }
            case 3: {
                ArrayList contacts = (ArrayList) data;
                boolean listEnabled = ContactFragment.listEnabled;
                if (contacts != null) {
                    AppUtils.logDebugDetail("ContactFragment", "All contacts observer, size " + contacts.size());
                    contactFragment.allContacts = contacts;
                    if (ContactFragment.contactType == 0) {
                        contactFragment.postContactList(contacts, true);
                    }
                }
                return;
            }
            case 4: {
                ArrayList contacts = (ArrayList) data;
                boolean listEnabled = ContactFragment.listEnabled;
                // For non-residential users this list is ignored and not even stored.
                if (contacts != null && UserSession.instance.isResidential) {
                    AppUtils.logDebugDetail("ContactFragment", "Residential all contacts observer, size " + contacts.size());
                    contactFragment.allContactsCompact = contacts;
                    if (UserSession.instance.isResidential && ContactFragment.contactType == 0) {
                        contactFragment.postContactList(contacts, true);
                    }
                }
                return;
            }
        }
        List contacts = (List) data;
        boolean listEnabled = ContactFragment.listEnabled;
        // A result of 0 is PackageManager.PERMISSION_GRANTED. Without the read permission, or
        // without a context, the phone contacts are removed instead.
        if (contactFragment.getContext() != null
                && ContextCompat.checkSelfPermission(contactFragment.getContext(), "android.permission.READ_CONTACTS") == 0) {
            // Stored as a shallow copy, so later changes to the incoming list's size do not affect
            // the stored one.
            contactFragment.phoneContacts = new ArrayList(contacts);
            if (ContactFragment.contactType == 4) {
                contactFragment.postContactList(new ArrayList(contacts), false);
                // When phone contacts are on screen, they mark loading as done: the static load
                // state becomes 3 and the empty state is refreshed, but only on a change.
                if (ContactFragment.loadState != 3) {
                    ContactFragment.loadState = 3;
                    contactFragment.updateEmptyState();
                }
            }
            ContactListViewModel viewModel = contactFragment.viewModel;
            ArrayList phoneList = (ArrayList) contacts;

            AppUtils.logDebugDetail("ContactFragmentViewModel", new StringBuilder("setPhoneContacts size: ").append(phoneList != null ? phoneList.size() : 0).toString());
            // Residential users get the phone and saved contacts, sorted, in mergedContacts.
            // Others get mergeContacts over the incoming phone list and the view model's phone,
            // saved and server lists, in sharedContacts.
            if (UserSession.instance.isResidential) {
                // The LiveData value may still be null; null lists are skipped when merging.
                ArrayList savedList = (ArrayList) viewModel.savedContacts.getValue();
                ArrayList mergedContacts = new ArrayList();
                if (UserSession.instance.isResidential) {
                    if (phoneList != null) {
                        mergedContacts.addAll(phoneList);
                    }
                    if (savedList != null) {
                        mergedContacts.addAll(savedList);
                    }
                    ContactListViewModel.sortContacts(mergedContacts);
                }
                // postValue hands the list to the main thread later, so observers see it after
                // this call returns.
                viewModel.mergedContacts.postValue(mergedContacts);
            } else {
                ArrayList mergedContacts = ContactListViewModel.mergeContacts(phoneList, (ArrayList) viewModel.phoneContacts.getValue(), (ArrayList) viewModel.savedContacts.getValue(), (ArrayList) viewModel.serverContacts.getValue());
                viewModel.sharedContacts.postValue(mergedContacts);
            }
        } else {
            contactFragment.removePhoneContacts();
        }
    }
}
