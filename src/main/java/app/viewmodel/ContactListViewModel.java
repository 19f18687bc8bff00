package app.viewmodel;

import app.colors.ContactRepository;

import app.logging.AppUtils;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lanralin.snapmobileandroid.objects.ContactComparator;

import java.util.ArrayList;
import java.util.List;

public final class ContactListViewModel extends AndroidViewModel {

    // region Repository & LiveData from repository
    public final ContactRepository contactRepo;
    public final LiveData contactData;
    // endregion

    // region Internal LiveData for combined sources
    public final MutableLiveData phoneContacts = new MutableLiveData();
    public final MutableLiveData serverContacts = new MutableLiveData();
    public final MutableLiveData savedContacts = new MutableLiveData();
    public final MutableLiveData sharedContacts = new MutableLiveData();
    public final MutableLiveData mergedContacts = new MutableLiveData();
    // endregion

    // region Loading and Error State LiveData
    public final MutableLiveData loadState = new MutableLiveData();
    public final MutableLiveData errorState = new MutableLiveData();
    // endregion


    public ContactListViewModel(Application application) {
        super(application);
        // Initialize the repository.
        contactRepo = new ContactRepository(application);
        // Get the live data from the repository.
        contactData = (LiveData) contactRepo.secondary;
    }


    /**
     * Null sources are skipped, and duplicates across sources are kept. For example, 3 phone, 2
     * server and no saved or shared contacts give a sorted list of 5.
     */
    public static ArrayList mergeContacts(List phoneContacts,
                                             ArrayList serverContacts,
                                             ArrayList savedContacts,
                                             ArrayList sharedContacts) {
        // Merge the four sources into one list.
        // Order: device, server, saved, and then shared contacts.
        ArrayList contacts = new ArrayList<>();
        if (phoneContacts != null) {
            contacts.addAll(phoneContacts);
            AppUtils.logDebugDetail("ContactFragmentViewModel", "Adding " + phoneContacts.size() + " phone contacts to the list, now size is " + contacts.size());
        }
        if (serverContacts != null) {
            contacts.addAll(serverContacts);
            AppUtils.logDebugDetail("ContactFragmentViewModel", "Adding " + serverContacts.size() + " server contacts to the list, now size is " + contacts.size());
        }
        if (savedContacts != null) {
            contacts.addAll(savedContacts);
            AppUtils.logDebugDetail("ContactFragmentViewModel", "Adding " + savedContacts.size() + " saved contacts to the list, now size is " + contacts.size());
        }
        if (sharedContacts != null) {
            contacts.addAll(sharedContacts);
            AppUtils.logDebugDetail("ContactFragmentViewModel", "Adding " + sharedContacts.size() + " shared contacts to the list, now size is " + contacts.size());
        }

        // An empty result is returned unsorted.
        if(!contacts.isEmpty()) {
            // Sort the contacts by first name and then by favorite status.
            sortContacts(contacts);
        }

        return contacts;
    }

    /**
     * List.sort is stable, so sorting by first name and then by favourite status groups favourites
     * while keeping name order inside each group. Swapping the two sorts would lose the favourite
     * grouping.
     */
    public static void sortContacts(ArrayList contacts) {
        // Sort the contacts by first name and then by favorite status.
        // Sort the contacts by first name.
        int sizeBeforeFirstNameSort = contacts.size();
        contacts.sort(new ContactComparator(1, true));
        AppUtils.logDebugDetail("ContactFragmentViewModel", "List size before first name sort: " + sizeBeforeFirstNameSort + ", size after: " + contacts.size());
        // Sort the contacts by favorite status.
        int sizeBeforeFavoriteSort = contacts.size();
        contacts.sort(new ContactComparator(6, true));
        AppUtils.logDebugDetail("ContactFragmentViewModel", "List size before favorite sort: " + sizeBeforeFavoriteSort + ", size after: " + contacts.size());
    }

}
