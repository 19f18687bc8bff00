/*
 * Filters the contacts adapter by a typed query, matching names, normalised phone numbers or email
 * without regard to case. performFiltering builds the result and publishResults submits the
 * filtered list to the adapter. lastQuery remembers the previous query, so a longer query refines
 * the list already shown instead of the full list.
 */
package app.calls;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import app.callhistory.Contact;

public final class CallHistoryFilter extends Filter {
    public final ContactsAdapter adapter;
    /**
     * One results object that every filtering pass reuses and that performFiltering returns.
     */
    public final Filter.FilterResults results = new Filter.FilterResults();
    public String lastQuery = "";

    public CallHistoryFilter(ContactsAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    /**
     * Keeps each contact whose upper-cased first or last name, normalised extension, work, home or
     * cell number, or upper-cased email contains the upper-cased query; an empty query is
     * contained in every string and so keeps every contact.
     */
    public final void filterEntries(List<Contact> contacts, CharSequence query) {
        ArrayList<Contact> filtered = new ArrayList<>();
        boolean found = false;
        for (Contact contact : contacts) {
            String firstName = contact.getFirstName().toUpperCase(Locale.getDefault());
            String lastName = contact.getLastName().toUpperCase(Locale.getDefault());
            String extension = PhoneFormatter.normalize(contact.getExtension());
            String workNumber = PhoneFormatter.normalize(contact.getWorkNumber());
            String homeNumber = PhoneFormatter.normalize(contact.getHomeNumber());
            String cellNumber = PhoneFormatter.normalize(contact.getCellNumber());
            String email = contact.getPrimaryEmail();
            if (email != null && !email.equals("")) {
                email = email.toUpperCase(Locale.getDefault());
            }
            String queryStr = query.toString().toUpperCase(Locale.getDefault());
            if (firstName.contains(queryStr) || lastName.contains(queryStr)) {
                filtered.add(contact);
                found = true;
            } else if (extension.contains(queryStr) || workNumber.contains(queryStr)
                    || homeNumber.contains(queryStr) || cellNumber.contains(queryStr)) {
                filtered.add(contact);
                found = true;
            } else if (email != null && email.contains(queryStr)) {
                filtered.add(contact);
                found = true;
            }
        }
        if (!found) {
            filtered.clear();
        }
        this.results.values = filtered;
        this.results.count = filtered.size();
    }

    @Override
    public final Filter.FilterResults performFiltering(CharSequence constraint) {
        Filter.FilterResults results = this.results;
        ContactsAdapter adapter = this.adapter;
        // An empty or null query resets lastQuery and re-runs the match with an empty string over
        // all items, which replaces the values set just above with a fresh list of every contact.
        if (constraint == null || constraint.length() == 0) {
            List<Contact> items = adapter.items;
            results.values = items;
            results.count = items.size();
            lastQuery = "";
            filterEntries(adapter.items, "");
        } else if (!constraint.toString().startsWith(lastQuery)) {
            filterEntries(adapter.items, constraint);
        } else {
            filterEntries(adapter.getCurrentList(), constraint);
        }
        lastQuery = constraint == null ? "" : constraint.toString();
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
        List<Contact> filtered = (List) results.values;
        adapter.submitList(filtered);
    }
}
