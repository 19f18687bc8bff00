/*
 * List adapter for contacts, narrowed by ContactFilter, that binds each contact into a chat-row
 * binding with an avatar or initials. items keeps the full source list that the filter searches;
 * the displayed list is whatever was last submitted, and each submission runs onChanged once
 * committed. Rows show initials at once. When an avatar URL exists and the gravatar setting is on,
 * they also load the image with AvatarLoadCallback type 0, which hides or keeps the initials
 * depending on the outcome.
 */
package app.adapters;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.ListAdapter;

import app.callhistory.Contact;
import app.call.listeners.CallUpdateRunnable;
import app.contacts.details.ChatRowBinding;
import app.contacts.details.ContactRowBinding;
import app.chat.tasks.ClickDispatchListener;
import app.logging.AppUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.objects.CallUpdateListener;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;

import java.util.ArrayList;

/**
 * Used to display a filterable list of Contacts.
 */
public final class ContactListAdapter extends ListAdapter implements Filterable {

    public final ContactFilter filter = new ContactFilter(this);
    public final CallUpdateListener listener;
    /**
     * Full, unfiltered contact list; ContactFilter searches it when a query widens.
     */
    public final ArrayList<Contact> items;
    public final Runnable onChanged;

    public ContactListAdapter(ArrayList<Contact> sourceList, CallUpdateListener l, CallUpdateRunnable r){
        super(ContactAdapter.DIFF_CALLBACK);
        listener = l;
        items = sourceList;
        onChanged = r;
        submitList(items, onChanged);
    }

    @Override
    public final Filter getFilter() {
        return filter;
    }

    @Override
    public final void onBindViewHolder(ViewHolder viewHolder, int position) {
        ContactViewHolder2 holder = (ContactViewHolder2) viewHolder;
        Contact item = (Contact) getItem(position);
        Context context = holder.avatar.getContext();
        ChatRowBinding binding = holder.binding;
        ContactFilter filter = this.filter;
        binding.bindSearchQuery(filter != null ? filter.lastQuery : "");
        holder.binding.bindStatus(position);
        holder.binding.bindUnread(false);
        ContactRowBinding rowBinding = (ContactRowBinding) holder.binding;
        rowBinding.setContext(context);
        rowBinding.isGroup = true;
        synchronized (rowBinding) {
            // Setting the dirty bit and then requesting a rebind makes the row pick up the new
            // context and group flag.
            rowBinding.mDirtyFlags |= 4L;
        }
        rowBinding.notifyChange();
        rowBinding.requestRebind();
        // Initials are set before the load starts, so they show until the image arrives and stay
        // if it fails.
        if (!item.getAvatarUrl().equals("") && AppUtils.isGravitarEnabled(context)) {
            String initials = item.getInitials(context);
            holder.nameText.setText(initials);
            ImageLoadRequest request = new ImageLoadRequest(context);
            request.path = item.getAvatarUrl();
            request.height = 2131099805;
            request.errorImage = new AvatarLoadCallback(this, holder, initials, 0);
            request.target = holder.avatar;
            AppUtils.loadImage(request);
        } else {
            holder.avatar.setImageResource(2131099805);
            // Without a remote avatar, the fixed image and the initials are shown directly.
            holder.nameText.setVisibility(0);
            holder.nameText.setText(item.getInitials(context));
        }
        holder.itemView.setOnClickListener(new ClickDispatchListener(this, holder, item, 3));
        ChatRowBinding itemBinding = holder.binding;
        itemBinding.bindContact(item);
        // Runs the bindings now, so the recycled row shows this contact at once.
        itemBinding.executePendingBindings();
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContactViewHolder2((ChatRowBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), 2131558588, parent, false));
    }

    /**
     * Counts the displayed, possibly filtered list, not items.
     */
    public final boolean isEmpty() {
        return getItemCount() == 0;
    }

}
