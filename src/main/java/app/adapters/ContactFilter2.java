/*
 * Filters a ContactAdapter's contacts by a typed query on Android's Filter framework.
 * performFiltering picks a source list and fills one shared FilterResults, and publishResults
 * installs that list as the adapter's items and rebuilds its sections. A contact matches when the
 * query is a substring of its first, last or formatted name, ignoring case, or of its normalized
 * extension, work, home or cell number. lastQuery keeps the previous non-empty query, so a query
 * that only extends it re-scans the already narrowed list.
 */
package app.adapters;

import app.activity.listeners.CallManager;
import app.callhistory.Contact;

import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ContactFilter2 extends Filter {
    public final ContactAdapter adapter;
    /**
     * One FilterResults object is reused on every run, and each run overwrites its values and
     * count.
     */
    public final FilterResults results = new FilterResults();
    /**
     * Empty when no filter is active; the next query is compared with it to tell whether it only
     * extends the previous one.
     */
    public String lastQuery = "";

    public ContactFilter2(ContactAdapter contactAdapter) {
        this.adapter = contactAdapter;
    }

    public final void filterItems(List<Contact> list, CharSequence charSequence) {
        ArrayList arrayList = new ArrayList();
        Locale locale = Locale.getDefault();
        for (Contact contact : list) {
            String upperCase = contact.getFirstName().toUpperCase(locale);
            String upperCase2 = contact.getLastName().toUpperCase(locale);
            String upperCase3 = contact.getFormattedName(CallManager.getContext()).toUpperCase(locale);
            String c10 = PhoneFormatter.normalize(contact.getExtension());
            String c11 = PhoneFormatter.normalize(contact.getWorkNumber());
            String c12 = PhoneFormatter.normalize(contact.getHomeNumber());
            String c13 = PhoneFormatter.normalize(contact.getCellNumber());
            // The query is uppercased in the default locale like the names, so "jo" finds "JOHN";
            // numbers are normalized but not uppercased, so digits in the query match as typed.
            String upperCase4 = charSequence.toString().toUpperCase(locale);
            // A contact matches on its names first, then on any of its numbers
            if (upperCase.contains(upperCase4) || upperCase2.contains(upperCase4)
                    || upperCase3.contains(upperCase4)
                    || c10.contains(upperCase4) || c11.contains(upperCase4)
                    || c12.contains(upperCase4) || c13.contains(upperCase4)) {
                arrayList.add(contact);
            }
        }
        FilterResults filterResults = this.results;
        filterResults.values = arrayList;
        filterResults.count = arrayList.size();
    }

    @Override
    public FilterResults performFiltering(CharSequence charSequence) {
        // A null or empty query resets the results to the whole visibleItems list and clears
        // lastQuery.
        if (charSequence == null || charSequence.length() == 0) {
            FilterResults filterResults = this.results;
            ContactAdapter contactAdapter = this.adapter;
            List<Contact> list = contactAdapter.visibleItems;
            filterResults.values = list;
            filterResults.count = list.size();
            this.lastQuery = "";
        } else {
            // A query that does not extend the last one searches visibleItems; a query that
            // extends it narrows the current items.
            if (this.lastQuery.length() > charSequence.length()
                    || !charSequence.toString().startsWith(this.lastQuery)) {
                filterItems(this.adapter.visibleItems, charSequence);
            } else {
                filterItems(this.adapter.items, charSequence);
            }
            // Example: after "jo", typing "joh" scans items, which already hold the "jo" matches;
            // deleting back to "j" is shorter, so visibleItems is scanned again.
            this.lastQuery = charSequence.toString();
        }
        return this.results;
    }

    @Override
    public void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // values is a List in both branches: visibleItems itself for an empty query, or the new
        // ArrayList built by filterItems.
        this.adapter.items = (List) filterResults.values;
        this.adapter.rebuildSections(CallManager.getContext());
    }
}
