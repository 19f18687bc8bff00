/*
 * Abstract data-binding holder for one contact row in a list. It keeps the ten child views of the
 * inflated layout as final fields and the row's bound values as public mutable fields. A concrete
 * binding such as ContactRowBinding implements the four bind methods: each stores its value, marks
 * it dirty and requests a rebind, after which executeBindings copies the values into the views.
 */
package app.contacts.details;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.callhistory.Contact;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ChatRowBinding extends androidx.databinding.ViewDataBinding {

    public final CircleImageView avatarView;
    public final ImageView presenceIndicator;
    public final ImageView verifiedIcon;
    public final RelativeLayout rowContainer;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView timeText;
    public final ImageView unreadDot;
    public final TextView statusText;
    public final CircleImageView secondaryAvatar;

    /**
     * Written by the bind methods and setters and read only when executeBindings runs, so a change
     * shows on the next rebind, not at once.
     */
    public Contact contact;

    public Context context;

    public boolean isGroup;

    public boolean unread;

    public boolean showTimestamp;

    public String searchQuery;

    public int status;

    public int previewMode;

    /**
     * Argument order must match the call in the subclass constructor, since several parameters
     * share a type and a swap would still compile.
     */
    public ChatRowBinding(
            View root,
            CircleImageView avatarView,
            ImageView presenceIndicator,
            ImageView verifiedIcon,
            RelativeLayout rowContainer,
            TextView titleText,
            TextView subtitleText,
            TextView timeText,
            ImageView unreadDot,
            TextView statusText,
            CircleImageView secondaryAvatar
    ) {
        super(root);
        this.avatarView = avatarView;
        this.presenceIndicator = presenceIndicator;
        this.verifiedIcon = verifiedIcon;
        this.rowContainer = rowContainer;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.timeText = timeText;
        this.unreadDot = unreadDot;
        this.statusText = statusText;
        this.secondaryAvatar = secondaryAvatar;
    }

    /**
     * Bind the contact shown in the row.
     */
    public abstract void bindContact(Contact contact);

    /**
     * Bind the status value.
     */
    public abstract void bindStatus(int status);

    /**
     * Bind unread state.
     */
    public abstract void bindUnread(boolean unread);

    /**
     * Bind search query for highlighting.
     */
    public abstract void bindSearchQuery(String searchQuery);

    }
