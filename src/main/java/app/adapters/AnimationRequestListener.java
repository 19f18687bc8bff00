/*
 * Finishes a Glide image load by branching on an integer type and reading the four Object fields
 * differently for each type. Type 0 treats view as a ConversationViewHolder2, target as a
 * ParticipantAdapter, animatedView as a Contact and listener as a Context. Any other type treats
 * view as a TextView, animatedView as a CircleImageView and listener as a child View. In those
 * types target is a MessageAnimatedStackView for type 1 and a SpeakerAnimatedStackView otherwise.
 * On success animate() pushes the child onto the stack, and on failure onLoadFailed shows a
 * fallback image and label and, for the stack types, pushes the child as well.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import com.lanralin.snapmobileandroid.utilities.uicomponents.MessageAnimatedStackView;
import com.lanralin.snapmobileandroid.utilities.uicomponents.SpeakerAnimatedStackView;

import app.callhistory.Contact;

import de.hdodenhof.circleimageview.CircleImageView;

public final class AnimationRequestListener implements RequestListener {
    public final Object animatedView;
    public final Object listener;
    public final Object target;
    public final Object view;
    public final int type;

    /**
     * The objects are stored without checks, so a type that does not match the actual classes only
     * shows up as a ClassCastException inside the Glide callbacks.
     */
    public AnimationRequestListener(Object target, Object view, Object animatedView, Object listener, int type) {
        this.type = type;
        this.target = target;
        this.view = view;
        this.animatedView = animatedView;
        this.listener = listener;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target glideTarget, DataSource dataSource, boolean isFirstResource) {
        // Every branch casts the resource to Drawable, so a non-Drawable resource throws here
        // before animate() runs.
        int i = this.type;
        switch (i) {
            case 0:
                Drawable drawable = (Drawable) resource;
                animate();
                break;
            case 1:
                drawable = (Drawable) resource;
                animate();
                break;
            default:
                drawable = (Drawable) resource;
                animate();
                break;
        }
        // Glide still puts the image into the view.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target glideTarget, boolean isFirstResource) {
        ConversationViewHolder2 holder;
        TextView textView;
        int resId;
        CircleImageView imageView;
        TextView targetText;
        View child;
        int i = this.type;
        Object listener = this.listener;
        Object target = this.target;
        Object animatedView = this.animatedView;
        Object view = this.view;
        switch (i) {
            case 0:
                holder = (ConversationViewHolder2) view;

                imageView = holder.avatarView;
                resId = 2131099805;
                imageView.setImageResource(resId);
                // Type 0 replaces the failed avatar with a fixed image and reveals the initials
                // label, filled from ParticipantAdapter.displayLabelFor for this contact and
                // context.
                holder.initialsText.setVisibility(View.VISIBLE);

                targetText = holder.initialsText;
                ParticipantAdapter adapter = (ParticipantAdapter) target;
                Contact contact = ((Contact) animatedView);
                Context context = (Context) listener;
                String label = adapter.displayLabelFor(contact, context);
                targetText.setText(label);
                // Moves the label to the top of its parent's drawing order, so it is drawn above
                // overlapping siblings such as the avatar.
                holder.initialsText.bringToFront();
                break;
            case 1:
                textView = (TextView) view;

                // For the stack types the TextView is shown and the CircleImageView gets the
                // fallback image. The child is still pushed, so a failed load adds the same child
                // that a successful one would.
                textView.setVisibility(View.VISIBLE);
                imageView = (CircleImageView) animatedView;
                resId = 2131099805;
                imageView.setImageResource(resId);
                MessageAnimatedStackView messageAnimatedStackView = (MessageAnimatedStackView) target;
                child = (View) listener;
                messageAnimatedStackView.pushToStack(child);
                break;
            default:
                textView = (TextView) view;
                textView.setVisibility(View.VISIBLE);
                imageView = (CircleImageView) animatedView;
                resId = 2131099805;
                imageView.setImageResource(resId);
                SpeakerAnimatedStackView speakerAnimatedStackView = (SpeakerAnimatedStackView) target;
                child = (View) listener;
                speakerAnimatedStackView.pushToStack(child);
                break;
        }
        // The fallback above is the view's content; Glide must not clear it.
        return true;
    }

    /**
     * Called only from onResourceReady. Type 0 needs no extra step because Glide places the image
     * itself, while the stack types add listener as a child of target. The result is always false
     * and the caller does not use it.
     */
    public final boolean animate() {

        switch (this.type) {
            case 0:
                break;
            case 1:
                ((MessageAnimatedStackView) this.target).pushToStack((View) this.listener);
                break;
            default:
                ((SpeakerAnimatedStackView) this.target).pushToStack((View) this.listener);
                break;
        }
        return false;
    }
}
