/*
 * Paged call-history list that draws a placeholder row while loading and a data-bound row for each
 * call. An item counts as the placeholder when isLoadingItem holds, and getItemViewType routes it
 * to LoadingViewHolder. addLoadingItem and removeLoadingItem add or drop such an item at the tail
 * by submitting a copied list. Real rows get the shared listener and a contact lookup when none is
 * set, then are bound by CallHistoryViewHolder.
 */
package app.adapters;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.callhistory.CallHistoryItem;
import app.contacts.details.CallItemBaseBinding;
import app.contacts.details.CallHistoryItemBinding;
import app.logging.AppUtils;
import app.queue.ItemDiffCallback;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.lanralin.snapmobileandroid.objects.ConnectionTag;

import org.linphone.LinphoneActivity;

public final class CallHistoryAdapter extends ListAdapter {

    public static final ItemDiffCallback DIFF_CALLBACK = new ItemDiffCallback(4);
    private static final int EMPTY_VIEW = 0;
    private static final int ITEM_VIEW = 1;
    /**
     * Passed into every bound row as its call action listener.
     */
    public final ConnectionTag listener;

    public CallHistoryAdapter(ArrayList sourceList, ConnectionTag l){
        super(DIFF_CALLBACK);
        listener = l;
        submitList(sourceList);
    }

    public static boolean isLoadingItem(CallHistoryItem item){

        // A null item counts as loading, and so does one whose number, call type, name, start time
        // and duration are all empty. A real call with none of these fields set would therefore
        // also be drawn as a placeholder.
        return (item == null || (item.number == null && item.callType == 0
                && item.name == null && item.startTime == null && item.durationSeconds == 0));
    }

    @Override
    public final int getItemViewType(int position) {
        CallHistoryItem item = (CallHistoryItem) getItem(position);
        return isLoadingItem(item) ? EMPTY_VIEW : ITEM_VIEW;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        CallHistoryItem item = (CallHistoryItem) getItem(position);
        // Placeholder rows have nothing to bind.
        if (item == null || holder instanceof LoadingViewHolder) {
            return;
        }
        CallHistoryViewHolder h = (CallHistoryViewHolder) holder;
        CallItemBaseBinding binding = h.binding;
        CallHistoryItemBinding itemBinding = (CallHistoryItemBinding) binding;
        itemBinding.callActionListener = listener;
        // Setting the dirty bit and then requesting a rebind makes the binding pick up the new
        // listener on its next pass.
        synchronized (itemBinding) {
            itemBinding.dirtyFlags |= 2L;
        }
        itemBinding.notifyChange();
        itemBinding.requestRebind();
        LinphoneActivity activity = LinphoneActivity.instance;
        // The lookup runs only while the main activity exists and the number is in the current
        // domain. The result is stored on the item, so later binds skip it.
        if (item.contact == null && activity != null && item.isCurrentDomain(activity)) {
            item.contact = ContactUtility.findContact(item.number);
        }
        h.bind(item);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == EMPTY_VIEW) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_list, parent, false));
        } else {
            CallItemBaseBinding binding = (CallItemBaseBinding) DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_call_history, parent, false);
            return new CallHistoryViewHolder(binding);
        }
    }

    public final void addLoadingItem() {

        int count = getItemCount();
        // On an empty list no placeholder is added. Example: [A, B] becomes [A, B, placeholder],
        // and a second call changes nothing because the tail already tests as loading.
        if (count > 0) {
            // Check if the adapter already has a loading item
            CallHistoryItem item = (CallHistoryItem) getItem(getItemCount() - 1);

            if (!isLoadingItem(item)) {
                AppUtils.logDebugDetail("CallHistoryAdapter", "adding loading view");
                // getCurrentList is read-only, so a copy gets the new item and submitList diffs it
                // against the old list.
                ArrayList items = new ArrayList<>(getCurrentList());
                items.add(new CallHistoryItem());
                submitList(items);
            }
        }
    }

    public final void removeLoadingItem() {
        int count = getItemCount();
        if (count > 0) {
            // Check if the adapter has a loading item
            CallHistoryItem item = (CallHistoryItem) getItem(getItemCount() - 1);
            // Only a placeholder at the tail is removed, so a call with none present does nothing.
            if (isLoadingItem(item)) {
                AppUtils.logDebugDetail("CallHistoryAdapter", "removing loading view");
                ArrayList items = new ArrayList<>(getCurrentList());
                items.remove(items.size() - 1);
                submitList(items);
            }
        }
    }
}
