/*
 * Row holder for a contact row that keeps its binding and looks up the avatar image and name text
 * once, so that binds and avatar callbacks reuse them.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.contacts.details.ChatRowBinding;

import android.view.View;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ContactViewHolder2 extends ViewHolder {
    public final View itemView;
    public final CircleImageView avatar;
    public final TextView nameText;
    public final ChatRowBinding binding;

    public ContactViewHolder2(ChatRowBinding binding) {
        super(binding.getRoot());
        // The same root view the superclass stores, kept here as a field of its own.
        itemView = binding.getRoot();
        avatar = (CircleImageView) itemView.findViewById(R.id.contact_photo);
        nameText = (TextView) itemView.findViewById(R.id.contact_name);
        this.binding = binding;
    }

}
