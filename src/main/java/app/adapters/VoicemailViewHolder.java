/*
 * Wraps one voicemail row built from a ContactItemBase binding. It keeps the binding and its root
 * view, and looks up five icon views from that root once. VoicemailItemClickListener compares
 * contentView with the fragment's rootView to tell whether the clicked row is the one last
 * toggled.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;

import app.contacts.details.ContactItemBase;

public final class VoicemailViewHolder extends ViewHolder {
    /**
     * The binding's root, the same view the holder passes to ViewHolder as itemView.
     */
    public final View contentView;
    public final ContactItemBase binding;
    public final ImageView expandIcon;
    public final ImageView volumeIcon;
    public final ImageView deleteIcon;
    public final ImageView saveIcon;
    public final ImageView moreIcon;

    public VoicemailViewHolder(ContactItemBase contactItemBase) {
        super(contactItemBase.getRoot());
        this.contentView = contactItemBase.getRoot();
        this.binding = contactItemBase;
        this.expandIcon = (ImageView) this.contentView.findViewById(2131363542);
        this.volumeIcon = (ImageView) this.contentView.findViewById(2131363555);
        this.deleteIcon = (ImageView) this.contentView.findViewById(2131363548);
        this.saveIcon = (ImageView) this.contentView.findViewById(2131363551);
        this.moreIcon = (ImageView) this.contentView.findViewById(2131363544);
    }
}
