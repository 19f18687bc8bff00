/*
 * Row holder that wraps a call-history binding and pushes a CallHistoryItem into it.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.contacts.details.CallHistoryItemBinding;
import app.contacts.details.CallItemBaseBinding;
import app.callhistory.CallHistoryItem;

public final class CallHistoryViewHolder extends ViewHolder {

    public final CallItemBaseBinding binding;

    public CallHistoryViewHolder(CallItemBaseBinding binding) {

        super(binding.getRoot());
        this.binding = binding;
    }

    public final void bind(CallHistoryItem item) {
        CallHistoryItemBinding itemBinding = (CallHistoryItemBinding) binding;
        itemBinding.callItem = item;
        synchronized (itemBinding) {
            // Marking the item bit dirty before requesting a rebind makes the binding re-read
            // callItem. The binding must be a CallHistoryItemBinding, or the cast fails.
            itemBinding.dirtyFlags |= 1L;
        }
        itemBinding.notifyChange();
        itemBinding.requestRebind();
        // Executing bindings immediately guarantees the content of the item view is accurate
        binding.executePendingBindings();
    }
}
