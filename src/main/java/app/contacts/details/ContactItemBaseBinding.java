/*
 * Base for a conversation list row binding. It keeps eight child views and two mutable variables,
 * a ConversationSession and a Context. The constructor hands the root view to ViewDataBinding and
 * then stores each view it is given.
 */
package app.contacts.details;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.lanralin.snapmobileandroid.objects.ConversationSession;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ContactItemBaseBinding extends androidx.databinding.ViewDataBinding {

    /**
     * Mutable, unlike the view fields, which are fixed once the constructor returns.
     */
    public ConversationSession contact;
    public Context context;

    public final CircleImageView statusBadge;
    public final ImageView statusIcon;
    public final ImageView visibilityIcon;
    public final TextView nameText;
    public final TextView messageText;
    public final AppCompatImageView muteIcon;
    public final TextView timeText;
    /**
     * Second badge, bound separately from statusBadge.
     */
    public final CircleImageView visibilityBadge;

    /**
     * Each view is stored exactly as given. A swapped argument of the same type, such as the two
     * CircleImageViews or the two ImageViews, compiles but wires the wrong view.
     */
    public ContactItemBaseBinding(
            View view,
            CircleImageView statusBadge,
            ImageView statusIcon,
            ImageView visibilityIcon,
            TextView nameText,
            TextView messageText,
            AppCompatImageView muteIcon,
            TextView timeText,
            CircleImageView visibilityBadge
    ) {
        super(view);
        this.statusBadge = statusBadge;
        this.statusIcon = statusIcon;
        this.visibilityIcon = visibilityIcon;
        this.nameText = nameText;
        this.messageText = messageText;
        this.muteIcon = muteIcon;
        this.timeText = timeText;
        this.visibilityBadge = visibilityBadge;
    }
}
