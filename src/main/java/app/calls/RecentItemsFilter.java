/*
 * Narrows RecentItemsAdapter's attendees by a query: the query is lower-cased, then checked
 * against each attendee's lower-cased name, phoneNumber and email. An empty query restores
 * allItems. publishResults then sets the adapter's visibleItems to the result and redraws the
 * list.
 */
package app.calls;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import meeting.Attendee;

public final class RecentItemsFilter extends Filter {
    public final RecentItemsAdapter adapter;
    /**
     * Reused by every pass; performFiltering returns this same object.
     */
    public final FilterResults results = new FilterResults();
    public String lastQuery = "";

    public RecentItemsFilter(RecentItemsAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    public final void filterItems(List<Attendee> items, String query) {
        ArrayList<Attendee> filtered = new ArrayList<>();
        Locale locale = Locale.getDefault();
        Iterator iterator = items.iterator();
        while (iterator.hasNext()) {
            Attendee attendee = (Attendee) iterator.next();
            String name = attendee.name.toLowerCase(locale);
            String uid = attendee.phoneNumber;
            String phoneNumber = attendee.email;
            // Only the name is lower-cased here, and the query arrives already lower-cased from
            // performFiltering; phoneNumber and email are compared as stored.
            if (name.contains(query) || uid.contains(query) || phoneNumber.contains(query)) {
                filtered.add(attendee);
            }
        }
        this.results.values = filtered;
        this.results.count = filtered.size();
    }

    @Override
    public final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = this.results;
        if (constraint != null && constraint.length() != 0) {
            // A query that does not extend the previous one searches all items, since the visible
            // list may lack entries that now match.
            if (!constraint.toString().startsWith(lastQuery)) {
                RecentItemsAdapter recentItemsAdapter = this.adapter;
                String query = constraint.toString().toLowerCase(Locale.getDefault());
                filterItems(recentItemsAdapter.allItems, query);
            } else {
                RecentItemsAdapter recentItemsAdapter = this.adapter;
                String query = constraint.toString().toLowerCase(Locale.getDefault());
                filterItems(recentItemsAdapter.visibleItems, query);
            }
        } else {
            // An empty or null query shows all items again, using the same list instance the
            // adapter keeps in allItems.
            ArrayList<Attendee> arrayList = this.adapter.allItems;
            results.values = arrayList;
            results.count = arrayList.size();
            lastQuery = "";
        }
        // Records the raw query, not the lower-cased one, for the next prefix check; a query of ab
        // after a refines the shown list.
        lastQuery = constraint == null ? "" : constraint.toString();
        return results;
    }

    @Override
    public final void publishResults(CharSequence constraint, FilterResults results) {
        List<Attendee> filtered = (List<Attendee>) results.values;
        RecentItemsAdapter adapter = this.adapter;
        adapter.visibleItems = filtered;
        adapter.notifyDataSetChanged();
    }
}
