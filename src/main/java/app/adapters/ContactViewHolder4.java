/*
 * Holds one chat row built from a data-binding layout and pushes a ConversationSession and a
 * Context into it. bind requires that the binding is really a RecentChatRowBinding and that
 * context was set beforehand, as ParticipantListAdapter does just before calling it.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.content.Context;
import android.view.View;
import com.lanralin.snapmobileandroid.R;
import android.widget.TextView;

import app.contacts.details.ContactItemBaseBinding;
import app.contacts.details.RecentChatRowBinding;
import com.lanralin.snapmobileandroid.objects.ConversationSession;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ContactViewHolder4 extends ViewHolder {
    public final CircleImageView avatarImage;
    public final View itemView;
    public final ContactItemBaseBinding binding;
    public final TextView nameText;
    public ConversationSession chatItem;
    public Context context;

    public ContactViewHolder4(ContactItemBaseBinding binding2) {
        super(binding2.getRoot());
        this.itemView = binding2.getRoot();
        this.binding = binding2;
        // nameText and avatarImage are looked up by id in the root, so the adapter can set them
        // directly outside the binding expressions.
        this.nameText = this.itemView.findViewById(R.id.contact_name);
        this.avatarImage = this.itemView.findViewById(R.id.contact_photo);
    }

    public final void bind(ConversationSession contactsModelList) {
        RecentChatRowBinding binding2 = (RecentChatRowBinding) this.binding;
        binding2.contact = contactsModelList;
        // Bit 1 flags the contact and bit 2 below flags the context, so the rebind knows that both
        // inputs changed.
        synchronized (binding2) {
            binding2.mDirtyFlags |= 1L;
        }
        binding2.notifyChange();
        binding2.requestRebind();
        RecentChatRowBinding binding3 = (RecentChatRowBinding) this.binding;
        Context context2 = this.context;
        binding3.context = context2;
        synchronized (binding3) {
            binding3.mDirtyFlags |= 2L;
        }
        binding3.notifyChange();
        binding3.requestRebind();
        // Evaluates the pending bindings synchronously, so the row shows the new session before
        // this method returns instead of on a later frame.
        this.binding.executePendingBindings();
    }
}
