/*
 * Holds the seven voicemail-row views that a subclass binding passes in, plus the Voicemail item
 * its executeBindings reads.
 */
package app.contacts.details;

import app.callhistory.Voicemail;
import androidx.databinding.ViewDataBinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ContactItemBase extends ViewDataBinding {
    public final TextView durationText;
    public final TextView secondaryText;
    public final TextView nameText;
    public final ImageView avatarView;
    public final TextView timeText;
    public final TextView detailText;
    public final TextView messageText;
    /**
     * Read directly by executeBindings, and a null item blanks the row's texts.
     */
    public Voicemail item;

    public ContactItemBase(View root, TextView durationText, TextView secondaryText, TextView nameText, ImageView avatarView, TextView timeText, TextView detailText, TextView messageText) {
        super(root);
        this.durationText = durationText;
        this.secondaryText = secondaryText;
        this.nameText = nameText;
        this.avatarView = avatarView;
        this.timeText = timeText;
        this.detailText = detailText;
        this.messageText = messageText;
    }
}
