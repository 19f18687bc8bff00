package app.adapters;

import H0.A0_2;

import app.contacts.details.ChatRowBinding;

import android.view.View;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Chat row holder that caches the avatar and the initials text, which is drawn over the avatar.
 */
public final class ContactViewHolder2 extends A0_2 {
    public final View itemView;
    public final CircleImageView avatar;
    public final TextView nameText;
    public final ChatRowBinding binding;

    public ContactViewHolder2(ChatRowBinding binding) {
        super(binding.getRoot());
        // The root view of the binding becomes the row view.
        itemView = binding.getRoot();
        avatar = (CircleImageView) itemView.findViewById(R.id.avatar);
        nameText = (TextView) itemView.findViewById(R.id.info);
        this.binding = binding;
    }

}
