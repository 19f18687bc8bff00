/*
 * Shows a filterable list of contacts, each with a name, a second line and either initials or a
 * loaded avatar, and sends row clicks to a ClickDispatchListener. The full list is kept in items
 * and submitted at construction. CallHistoryFilter reads either items or the currently shown list
 * and passes its result back through submitList, which leaves items holding the unfiltered
 * contacts.
 */
package app.calls;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.ListAdapter;

import app.crypto.keys.StringBuilders;

import app.adapters.ContactAdapter;

import app.chat.tasks.ClickDispatchListener;

import com.lanralin.snapmobileandroid.objects.CallUpdateListener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import app.callhistory.Contact;

import addparticipants.DrawableLoadListener;

import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

public final class ContactsAdapter extends ListAdapter implements Filterable {

    public CallHistoryFilter filter;
    public final CallUpdateListener contactStore;
    public List<Contact> items;

    public ContactsAdapter(ArrayList<Contact> items, CallUpdateListener store) {
        super(ContactAdapter.DIFF_CALLBACK);
        this.items = items;
        this.contactStore = store;
        submitList(items);
    }

    @Override
    public final Filter getFilter() {
        // The filter is created on first request and then reused, so its lastQuery carries over
        // between searches.
        if (filter == null) {
            filter = new CallHistoryFilter(this);
        }
        return filter;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        ContactViewHolder cvh = (ContactViewHolder) holder;
        Contact contact = (Contact) getItem(position);

        String name = contact.getFormattedName(cvh.itemView.getContext());
        cvh.nameView.setText(name);

        // The second line prefers the extension, then the display name, then the primary email,
        // and formats the first two as phone numbers; when all three are missing or empty, the
        // text is not set.
        String number = contact.getExtension();
        if (number == null || number.equals("")) {
            number = contact.getDisplayName();
            if (number == null || number.equals("")) {
                number = contact.getPrimaryEmail();
                if (number != null && !number.equals("")) {
                    cvh.numberView.setText(number);
                }
            } else {
                cvh.numberView.setText(PhoneFormatter.format(contact.getDisplayName()));
            }
        } else {
            cvh.numberView.setText(PhoneFormatter.format(contact.getExtension()));
        }

        String avatarUrl = contact.getAvatarUrl();
        TextView statusView = cvh.statusView;
        CircleImageView avatarView = cvh.avatarView;
        // Without an avatar URL, the initials show over the placeholder image; with one, the image
        // is loaded and the initials are hidden but still take up their space.
        if (avatarUrl == null || contact.getAvatarUrl().equals("")) {
            statusView.setVisibility(View.VISIBLE);
            statusView.setText(contact.getInitials(cvh.itemView.getContext()));
            avatarView.setImageResource(2131099805);
        } else {
            com.bumptech.glide.Glide.with(avatarView.getContext())
                    .load(contact.getAvatarUrl())
                    .placeholder(2131099805)
                    .listener(new DrawableLoadListener(this, 5, cvh))
                    .into(avatarView);
            statusView.setVisibility(View.INVISIBLE);
        }

        // A new click listener is attached on every bind, so it carries the contact now bound to
        // the recycled holder.
        cvh.itemView.setOnClickListener(new ClickDispatchListener(this, cvh, contact, 11));
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching to the parent and fills each holder field once, here.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558594, parent, false);
        ContactViewHolder holder = new ContactViewHolder(view);
        holder.nameView = view.findViewById(2131363091);
        holder.numberView = view.findViewById(2131363092);
        holder.statusView = view.findViewById(2131363090);
        holder.avatarView = view.findViewById(2131363089);
        return holder;
    }
}
