/*
 * Lists attendees and makes each row clickable, showing the linked contact's details when a
 * contact is present and the attendee's own fields otherwise. The full list is kept in allItems
 * and the shown list in visibleItems, and both start as the same list. RecentItemsFilter replaces
 * visibleItems with its result and calls notifyDataSetChanged, so counting and binding read the
 * filtered list.
 */
package app.calls;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.crypto.keys.StringBuilders;

import app.meeting.setup.PendingEntryLookup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import app.ui.ActionClickListener;

import app.callhistory.Contact;

import meeting.Attendee;

import addparticipants.DrawableLoadListener;

import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

public final class RecentItemsAdapter extends RecyclerView.Adapter implements Filterable {
    public final ArrayList<Attendee> allItems;
    public RecentItemsFilter filter;
    public final PendingEntryLookup presenter;
    public List<Attendee> visibleItems;

    public RecentItemsAdapter(ArrayList<Attendee> items, PendingEntryLookup presenter) {
        this.allItems = items;
        this.visibleItems = items;
        this.presenter = presenter;
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        List<Attendee> list = this.visibleItems;
        // A null visible list counts as empty.
        return list != null ? list.size() : 0;
    }

    @Override
    public final Filter getFilter() {
        if (filter == null) {
            filter = new RecentItemsFilter(this);
        }
        return filter;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        RecentItemViewHolder recentItemViewHolder = (RecentItemViewHolder) holder;
        Attendee attendee = (Attendee) visibleItems.get(position);
        Contact contact = attendee.contact;
        View rowView = recentItemViewHolder.rowView;
        Context context = recentItemViewHolder.rowView.getContext();
        // Attaches a fresh listener on each bind, carrying this row's attendee.
        rowView.setOnClickListener(new ActionClickListener(this, 11, attendee));
        // Each field prefers the linked contact's value and falls back to the attendee's when the
        // contact is missing or returns null; for an attendee with no contact, the title, initials
        // and detail come from name, initials and uid.
        String name = (contact == null || contact.getFormattedName(
                recentItemViewHolder.itemView.getContext()) == null)
                ? attendee.name
                : contact.getFormattedName(recentItemViewHolder.itemView.getContext());

        String initials = (contact == null || contact.getInitials(
                recentItemViewHolder.itemView.getContext()) == null)
                ? attendee.initials
                : contact.getInitials(recentItemViewHolder.itemView.getContext());
        recentItemViewHolder.timeView.setText(initials);
        recentItemViewHolder.titleView.setText(name);
        String detail = (contact == null || contact.getDisplayName() == null)
                ? attendee.uid
                : contact.getDisplayName();
        // The detail passes through the phone formatter whether it came from the display name or
        // from the uid.
        detail = PhoneFormatter.format(detail);
        recentItemViewHolder.detailView.setText(detail);

        CircleImageView avatarView = recentItemViewHolder.avatarView;
        // With no contact or no avatar URL, the initials show over the placeholder image;
        // otherwise the image is loaded and the initials are hidden but still take up their space.
        if (contact == null || contact.getAvatarUrl() == null
                || contact.getAvatarUrl().equals("")) {
            recentItemViewHolder.timeView.setVisibility(View.VISIBLE);
            avatarView.setImageResource(2131099805);
        } else {
            com.bumptech.glide.Glide.with(context)
                    .load(contact.getAvatarUrl())
                    .placeholder(2131099805)
                    .listener(new DrawableLoadListener(this, 6, recentItemViewHolder))
                    .into(avatarView);
            recentItemViewHolder.timeView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(2131558745, parent, false);

        // The holder looks up its own views in its constructor.
        return new RecentItemViewHolder(view);
    }
}
