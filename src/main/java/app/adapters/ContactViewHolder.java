package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

import app.contacts.details.ChatRowBinding;

import com.lanralin.snapmobileandroid.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * ViewHolder for contact list rows in the contacts RecyclerView.
 *
 * <p>Holds references to the avatar image and the text view of an
 * inflated {@code ChatRowBinding}, together with the binding itself.</p>
 */
public final class ContactViewHolder extends ViewHolder {

    /**
     * Root view of the row binding, also passed to the superclass constructor; click listeners are
     * attached to it.
     */
    public final View itemView;

    /** Circular avatar image next to the contact name. */
    public final CircleImageView photoView;

    /** Text view showing the contact's initials. */
    public final TextView nameView;

    /** Data-binding instance of the row. */
    public final ChatRowBinding binding;

    /**
     * Creates a ViewHolder from the row's data-binding object.
     * Extracts the photo and name views for direct manipulation.
     */
    public ContactViewHolder(ChatRowBinding contactRowBinding) {
        // The binding's root view becomes the holder's item view, so the binding must already be
        // inflated when this runs.
        super(contactRowBinding.getRoot());
        this.itemView = contactRowBinding.getRoot();
        // Looked up once here so binding a row does not repeat findViewById; either view is null
        // if the row layout lacks that id.
        this.photoView = this.itemView.findViewById(R.id.contact_photo);
        this.nameView = this.itemView.findViewById(R.id.contact_name);
        this.binding = contactRowBinding;
    }
}
