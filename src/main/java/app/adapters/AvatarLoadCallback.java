/*
 * Glide request listener that replaces an avatar with initials text when the image fails to load,
 * for several screens chosen by type. On failure, each branch casts holder (and sometimes owner)
 * to that screen's view type. It then sets the same fixed image on the avatar and shows label's
 * text in front of it. On success, hideLoading hides the initials again for types 0 and 1. Every
 * callback returns false, so Glide still applies its own handling to the target.
 */
package app.adapters;

import android.view.View;
import android.widget.TextView;

import app.callhistory.Contact;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import org.linphone.LinphoneActivity;

public final class AvatarLoadCallback implements RequestListener {
    /**
     * Selects the branch: 0 is a ContactViewHolder2, 1 a ContactViewHolder, 2 a
     * ContactViewHolder4, and 3 a CallHistoryDetailsFragment owner with a View holder. Any other
     * value means a CircleImageView holder inside a LinphoneActivity owner.
     */
    public final int type;
    public final Object owner;
    public final Object holder;
    /**
     * Text shown as initials; it must be a String for every type except 3, where it must be a
     * Contact whose initials are computed on failure.
     */
    public final Comparable label;

    public AvatarLoadCallback(Object owner, Object holder, Comparable label, int type) {
        this.type = type;
        this.owner = owner;
        this.holder = holder;
        this.label = label;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // Returning hideLoading's false lets Glide put the loaded image into the target itself.
        return hideLoading();
    }

    // Image could not be loaded: show the placeholder and the initials instead
    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        switch (type) {
            case 0:
                {
                    ContactViewHolder2 contactHolder = (ContactViewHolder2) holder;
                    contactHolder.avatar.setImageResource(2131099805);
                    TextView view = contactHolder.nameText;
                    view.setVisibility(View.VISIBLE);
                    view.setText((String) label);
                    // bringToFront raises the initials above the avatar image in their shared
                    // parent, so they stay visible.
                    view.bringToFront();
                    return false;
                }
            case 1:
                {
                    ContactViewHolder avatarHolder = (ContactViewHolder) holder;
                    avatarHolder.photoView.setImageResource(2131099805);
                    TextView view = avatarHolder.nameView;
                    view.setVisibility(View.VISIBLE);
                    view.setText((String) label);
                    view.bringToFront();
                    return false;
                }
            case 2:
                {
                    ContactViewHolder4 participantHolder = (ContactViewHolder4) holder;
                    participantHolder.nameText.setText((String) label);
                    participantHolder.avatarImage.setImageResource(2131099805);
                    View view = participantHolder.nameText;
                    view.setVisibility(View.VISIBLE);
                    view.bringToFront();
                    return false;
                }
            case 3:
                {
                    CallHistoryDetailsFragment fragment = (CallHistoryDetailsFragment) owner;
                    fragment.contactImage.setImageResource(2131099805);
                    // Type 3 finds the initials TextView inside holder by id, so holder must be
                    // the view that contains it.
                    View view = (View) holder;
                    ((TextView) view.findViewById(2131362051)).setText(((Contact) label).getInitials(fragment.getContext()));
                    ((TextView) view.findViewById(2131362051)).bringToFront();
                    return false;
                }
            default:
                {
                    ((CircleImageView) holder).setImageResource(2131099805);
                    // The default branch looks up the initials TextView on the activity, not on
                    // the holder, so that view must be in the activity's current layout.
                    LinphoneActivity activity = (LinphoneActivity) owner;
                    ((TextView) activity.findViewById(2131362598)).setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(2131362598)).setText((String) label);
                    ((TextView) activity.findViewById(2131362598)).bringToFront();
                    return false;
                }
        }
    }

    /**
     * Hides the initials once the image is shown; INVISIBLE keeps their space in the layout. Types
     * other than 0 and 1 change nothing.
     */
    public final boolean hideLoading() {
        switch (type) {
            case 0:
                ((ContactViewHolder2) holder).nameText.setVisibility(View.INVISIBLE);
                return false;
            case 1:
                ((ContactViewHolder) holder).nameView.setVisibility(View.INVISIBLE);
                return false;
            default:
                return false;
        }
    }
}
