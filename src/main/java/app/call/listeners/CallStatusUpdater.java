/*
 * Receives Glide's result for the incoming-call screen's caller picture and applies a fallback
 * when loading fails. On failure it dims the activity's avatar view, swaps in a drawable resource
 * and shows the contact's initials in the detail text view. On success it returns false and does
 * nothing else. Activity, contact and kind are set once in the constructor and never reassigned.
 */
package app.call.listeners;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import de.hdodenhof.circleimageview.CircleImageView;

import org.linphone.call.CallIncomingActivity;

import app.callhistory.Contact;

public final class CallStatusUpdater implements RequestListener<Drawable> {
    /**
     * Contact whose initials are shown when the picture cannot be loaded.
     */
    public final Contact statusSource;
    /**
     * Screen that owns the callerAvatar and detailText views changed on failure.
     */
    public final CallIncomingActivity activity;
    /**
     * Chosen at construction; both switch arms in each callback run the same steps, so every value
     * gives the same result.
     */
    public final int kind;

    public CallStatusUpdater(CallIncomingActivity activity, Contact contact, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.statusSource = contact;
    }

    // Dims the caller avatar and shows the contact's initials over it; true keeps Glide from
    // replacing that with its error drawable.
    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        int kind = this.kind;
        Contact statusSource = this.statusSource;
        CallIncomingActivity activity = this.activity;
        switch (kind) {
            case 0:
                // An alpha of 0.26 leaves the avatar at about a quarter opacity under the
                // initials.
                activity.callerAvatar.setAlpha(0.26f);
                CircleImageView callerAvatar = activity.callerAvatar;
                callerAvatar.setImageDrawable(ContextCompat.getDrawable(activity, 2131099691));
                activity.detailText.setVisibility(View.VISIBLE);
                // getInitials is given the activity, which it receives as the context it needs.
                activity.detailText.setText(statusSource.getInitials(activity));
                break;
            default:
                activity.callerAvatar.setAlpha(0.26f);
                CircleImageView callerAvatar2 = activity.callerAvatar;
                callerAvatar2.setImageDrawable(ContextCompat.getDrawable(activity, 2131099691));
                activity.detailText.setVisibility(View.VISIBLE);
                activity.detailText.setText(statusSource.getInitials(activity));
                break;
        }
        return true;
    }

    /**
     * The resource is cast to Drawable and then dropped; false lets Glide show it in the avatar.
     */
    @Override
    public final boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        switch (this.kind) {
            case 0:
                {
                    Drawable drawable = (Drawable) resource;
                    return false;
                }
            default:
                {
                    Drawable drawable = (Drawable) resource;
                    return false;
                }
        }
    }
}
