/*
 * Adapts hunt group entries into recycler rows and uses each entry's valid value as its view type.
 * Type 0 shows only the entry's key. Any other value gives a full row with name, device, domain,
 * an icon click handler and an avatar colour. The colour depends on whether the entry is available
 * or its option is immediate, and on the alias of a contact looked up by device. The loading-item
 * methods add or remove a placeholder with an empty id at the end, and each copies the list before
 * calling submitList.
 */
package app.queue;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.chat.tasks.ClickDispatchListener;

import app.callcenter.model.HuntGroupEntry;

import app.callhistory.Contact;


import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.util.Log;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class QueueFragment
extends ListAdapter {
    public static final ItemDiffCallback diffCallback = new ItemDiffCallback(1);
    public Fragment listener;

    @Override
    public final int getItemViewType(int n) {
        // valid is passed through as the view type, so onCreateViewHolder inflates one layout for
        // 0 and the other layout for any other value.
        return ((HuntGroupEntry)this.getItem(n)).valid;
    }

    @Override
    public final void onBindViewHolder(ViewHolder baseViewHolder, int n) {
        int n2;
        QueueItemViewHolder holder = (QueueItemViewHolder)baseViewHolder;
        HuntGroupEntry object = (HuntGroupEntry)this.getItem(n);
        Log.d("AGENT_ADAPTER", "onBindViewHolder: View type: " + object.valid);
        if (object.valid == 0) {
            holder.statusView.setText(object.key);
        } else {
            String object2;
            // n2 is 1 when entryStatus equals "available", ignoring case, and 0 otherwise.
            n2 = object.entryStatus.equalsIgnoreCase("available") ? 1 : 0;
            String string2 = object.device;
            Contact contact = ContactUtility.findContact(string2);
            // A missing contact or a null alias becomes the empty string, so the equalsIgnoreCase
            // check below never runs on null.
            object2 = contact != null && contact.alias != null ? contact.alias : "";
            holder.iconView.setOnClickListener(new ClickDispatchListener(this, object, holder, 1));
            holder.titleView.setText(object.subFullname);
            holder.subtitleView.setText(string2);
            String string3 = object.huntgroupDomain;
            holder.timeView.setText(string3);
            ImageView imageView = holder.avatarView;
            // Trace: an available or immediate entry whose alias is "inactive" (any case) gets the
            // first colour. If its alias is anything else it gets the second colour. An entry that
            // is neither available nor immediate gets the first colour whatever its alias.
            if (n2 != 0 || object.entryOption.equalsIgnoreCase("immediate")) {
                if (object2.equalsIgnoreCase("inactive")) {
                    imageView.setImageDrawable(new ColorDrawable(-5636096));
                } else {
                    imageView.setImageDrawable(new ColorDrawable(-16733696));
                }
            } else {
                imageView.setImageDrawable(new ColorDrawable(-5636096));
            }
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup recyclerView, int n) {
        if (n == 0) {
            return new QueueItemViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(2131558714, recyclerView, false));
        }
        return new QueueItemViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(2131558713, recyclerView, false));
    }

    public final void addLoadingItem() {
        if (this.getItemCount() > 0) {
            HuntGroupEntry object = (HuntGroupEntry)this.getItem(this.getItemCount() - 1);
            // The placeholder's id is empty, so after one add the last row fails this test.
            // Calling the method twice therefore adds only one placeholder.
            if (object != null && !object.id.equals("") && !object.domain.equals("")) {
                AppUtils.logDebugDetail("MyQueueAdapter", "adding loading view");
                ArrayList list = new ArrayList(this.getCurrentList());
                HuntGroupEntry huntGroupEntry = new HuntGroupEntry();
                // The empty id is what removeLoadingItem and the check above use to recognise the
                // placeholder.
                huntGroupEntry.id = "";
                list.add(huntGroupEntry);
                this.submitList(list);
            }
        }
    }

    public final void removeLoadingItem() {
        if (this.getItemCount() > 0) {
            HuntGroupEntry object = (HuntGroupEntry)this.getItem(this.getItemCount() - 1);
            // id is tested before domain, so a placeholder with an empty id matches and its domain
            // is never read.
            if (object == null || object.id.equals("") || object.domain.equals("")) {
                AppUtils.logDebugDetail("MyQueueAdapter", "removing loading view");
                ArrayList list = new ArrayList(this.getCurrentList());
                list.remove(list.size() - 1);
                this.submitList(list);
            }
        }
    }

    public QueueFragment(ItemDiffCallback itemDiffCallback) {
        super(itemDiffCallback);
    }
}
