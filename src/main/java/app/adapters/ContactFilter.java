/*
 * Filters the contact list adapter by a typed query, matching names, formatted name and phone
 * numbers. performFiltering picks which list to search by comparing the query with lastQuery.
 * filterItems writes the matches into the shared results object, and publishResults hands them to
 * the adapter with its change callback. The adapter also reads lastQuery and passes it to each
 * row.
 */
package app.adapters;

import android.widget.Filter;

import app.callhistory.Contact;

import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

public final class ContactFilter extends Filter {
    public final ContactListAdapter adapter;
    /**
     * Last constraint applied, kept in its typed case; empty means no filter.
     */
    public String lastQuery = "";
    /**
     * One FilterResults object is reused by every call; each filtering overwrites its values and
     * count.
     */
    public final Filter.FilterResults results = new Filter.FilterResults();

    public ContactFilter(ContactListAdapter adapter) {
        this.adapter = adapter;
    }

    public final void filterItems(List<Contact> contacts, CharSequence constraint) {
        List<Contact> filteredList = new ArrayList<>();
        Locale locale = Locale.getDefault();
        // Search each contact field individually
        for (Contact contact : contacts) {
            String firstName = contact.getFirstName().toUpperCase(locale);
            String lastName = contact.getLastName().toUpperCase(locale);
            String companyName = contact.getFormattedName(LinphoneActivity.isInstantiated() ? LinphoneActivity.instance : CallActivity.instance)
                    .toUpperCase(locale);
            // Phone fields are compared after PhoneFormatter.normalize, while names are compared
            // uppercased in the default locale.
            String extension = PhoneFormatter.normalize(contact.getExtension());
            String workNumber = PhoneFormatter.normalize(contact.getWorkNumber());
            String homeNumber = PhoneFormatter.normalize(contact.getHomeNumber());
            String cellNumber = PhoneFormatter.normalize(contact.getCellNumber());
            String searchText = constraint.toString().toUpperCase(locale);
            // The else-if chain stops at the first matching field, so each contact is added at
            // most once.
            if (firstName.contains(searchText) || lastName.contains(searchText)) {
                filteredList.add(contact);
            } else if (companyName.contains(searchText)) {
                filteredList.add(contact);
            } else if (extension.contains(searchText)) {
                filteredList.add(contact);
            } else if (workNumber.contains(searchText)) {
                filteredList.add(contact);
            } else if (homeNumber.contains(searchText)) {
                filteredList.add(contact);
            } else if (cellNumber.contains(searchText)) {
                filteredList.add(contact);
            }
        }
        results.values = filteredList;
        results.count = filteredList.size();
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence constraint) {
        if (constraint != null && constraint.length() != 0) {
            // A query that does not contain the last one can match more contacts, so it searches
            // the full source list; one that contains it only narrows the current list.
            Locale locale = Locale.getDefault();
            // Example: after "AN", typing "ANN" contains it and only narrows the shown list, while
            // "A" does not and searches adapter.items again.
            if (!constraint.toString().toUpperCase(locale).contains(lastQuery.toUpperCase(locale))) { // Query no longer contains the last one
                // Filter the full source list again
                filterItems(adapter.items, constraint);
            } else {
                filterItems(adapter.getCurrentList(), constraint);
            }
        } else {
            // No constraint was given so return the complete list
            List currentList = adapter.getCurrentList();
            results.values = currentList;
            results.count = currentList.size();
            lastQuery = "";
            // Every string contains the empty string, so this refills results with all of
            // adapter.items, replacing the current list set just above.
            filterItems(adapter.items, "");
        }
        // A null constraint is stored as empty, so the next query narrows the current list.
        lastQuery = constraint != null ? constraint.toString() : "";
        return results;
    }

    @Override
    public final void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
        List values = (List) filterResults.values;
        adapter.submitList(values, adapter.onChanged);
    }
}
