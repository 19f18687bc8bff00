/*
 * Abstract data-binding holder for a message row. It keeps twelve child views of the inflated
 * layout as final fields, plus two bound values: a ContactInfo group and an r_2 remoteMessage. A
 * concrete subclass implements bindRemoteMessage and bindGroup to store those values and refresh
 * the views.
 */
package app.contacts.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.messaging.r_2;

import com.lanralin.snapmobileandroid.objects.ContactInfo;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class MessageRowBinding extends androidx.databinding.ViewDataBinding {

    public final CircleImageView avatarPrimary;
    public final TextView titleText;
    public final TextView detailText;
    public final ImageView badgeIcon;
    public final CircleImageView avatarSecondary;
    public final CircleImageView badgeAvatar;


    /**
     * Bound values are mutable public fields, read by the subclass when it rebinds, while the view
     * fields are fixed at construction.
     */
    public ContactInfo group;

    public r_2 remoteMessage;

    public final ImageView checkIcon;
    public final ImageView muteIcon;
    public final ImageView lockIcon;
    public final ImageView pinIcon;
    public final LinearLayout container;
    public final RelativeLayout avatarContainer;

    /**
     * Parameters arrive in a different order from the field declarations. A subclass must pass its
     * views in exactly this sequence, because several share a type and a swap would still compile.
     */
    public MessageRowBinding(
            View root,
            ImageView checkIcon,
            ImageView muteIcon,
            ImageView lockIcon,
            ImageView pinIcon,
            LinearLayout container,
            CircleImageView avatarPrimary,
            RelativeLayout avatarContainer,
            CircleImageView avatarSecondary,
            TextView titleText,
            TextView detailText,
            ImageView badgeIcon,
            CircleImageView badgeAvatar
    ) {
        super(root);
        this.checkIcon = checkIcon;
        this.muteIcon = muteIcon;
        this.lockIcon = lockIcon;
        this.pinIcon = pinIcon;
        this.container = container;
        this.avatarPrimary = avatarPrimary;
        this.avatarContainer = avatarContainer;
        this.avatarSecondary = avatarSecondary;
        this.titleText = titleText;
        this.detailText = detailText;
        this.badgeIcon = badgeIcon;
        this.badgeAvatar = badgeAvatar;
    }

    /**
     * Bind the remote message.
     */
    public abstract void bindRemoteMessage(r_2 remoteMessage);

    /**
     * Bind the group.
     */
    public abstract void bindGroup(ContactInfo group);

    }
