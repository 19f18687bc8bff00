/*
 * Listens to Glide image loads, with an integer kind that selects which screen or view holder the
 * load belongs to. On success, hidePlaceholder hides the payload TextView for kinds above 7 and
 * always returns false, so Glide still delivers the image. On failure, showPlaceholder applies a
 * per-kind fallback. For kinds 3 to 7, the fallback also stops Glide from running its own failure
 * handling on the target.
 */
package addparticipants;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import android.widget.TextView;

import app.calls.CallDetailViewHolder;
import app.calls.CallLogViewHolder;
import app.calls.ContactViewHolder;
import app.calls.ParticipantViewHolder;
import app.calls.RecentItemViewHolder;

import app.callhistory.Contact;

import app.chat.NewChatFragment;

import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.fragments.AddParticipantsFragment;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;

public final class DrawableLoadListener implements RequestListener {
    public final Object target;
    public final Object payload;
    /**
     * Also fixes the expected types: kind 0 needs an AddParticipantsFragment target with a Contact
     * payload, and kind 1 needs a NewChatFragment target with a Contact payload. Kind 2 and values
     * above 7 need a TextView payload, and kinds 3 to 7 need the matching view holder as payload.
     */
    public final int kind;

    public DrawableLoadListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target imageTarget, DataSource dataSource, boolean isFirstResource) {
        switch(this.kind) {
            case 0:
                // Every kind answers through hidePlaceholder, whose false result lets Glide put
                // the resource into its target.
                return hidePlaceholder();
            case 1:
                return hidePlaceholder();
            case 2:
                return hidePlaceholder();
            case 3:
                return hidePlaceholder();
            case 4:
                return hidePlaceholder();
            case 5:
                return hidePlaceholder();
            case 6:
                return hidePlaceholder();
            case 7:
                return hidePlaceholder();
            default:
                return hidePlaceholder();
        }
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target imageTarget, boolean isFirstResource) {
        // The fallback runs for every kind before the return value is chosen.
        showPlaceholder();
        // Kinds 3 to 7 put the fallback image in the view themselves; Glide must not clear it.
        return kind >= 3 && kind <= 7;
    }

    public final void showPlaceholder() {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch(kind) {
            case 0:
                AddParticipantsFragment addParticipantsFragment = (AddParticipantsFragment) target;
                // A fragment that is detached or has no activity gets no fallback load at all.
                if (addParticipantsFragment.getActivity() != null && addParticipantsFragment.isAdded()) {
                    Contact contact = (Contact) payload;
                    ImageLoadRequest imageLoadRequest = new ImageLoadRequest(addParticipantsFragment.getContext());
                    imageLoadRequest.width = 2131231029;
                    imageLoadRequest.crossFade = true;
                    // The fallback image goes to AddParticipantsImageCallback with variant 1,
                    // which adds the contact's chip with whatever drawable arrives.
                    imageLoadRequest.fallbackIndicator = new AddParticipantsImageCallback(addParticipantsFragment, contact, 1);
                    AppUtils.loadImage(imageLoadRequest);
                }
                return;
            case 1:
                NewChatFragment newChatFragment = (NewChatFragment) target;
                Contact contact2 = (Contact) payload;
                int defaultIndex = NewChatFragment.DEFAULT_INDEX;
                // For kind 1, a failed image opens the contact dialog for the payload contact
                // instead of showing a placeholder.
                newChatFragment.showContactDialog(contact2);
                return;
            case 2:
                ((TextView) payload).setVisibility(0);
                return;
            case 3:
                CallDetailViewHolder callDetailViewHolder = (CallDetailViewHolder) payload;
                // Kinds 3 to 7 reveal a secondary text view of their holder and fill the avatar
                // with the same fixed resource.
                callDetailViewHolder.dateView.setVisibility(0);
                callDetailViewHolder.avatarView.setImageResource(2131099805);
                return;
            case 4:
                CallLogViewHolder callLogViewHolder = (CallLogViewHolder) payload;
                callLogViewHolder.timeView.setVisibility(0);
                callLogViewHolder.avatarView.setImageResource(2131099805);
                return;
            case 5:
                ContactViewHolder contactViewHolder = (ContactViewHolder) payload;
                contactViewHolder.statusView.setVisibility(0);
                contactViewHolder.avatarView.setImageResource(2131099805);
                return;
            case 6:
                RecentItemViewHolder recentItemViewHolder = (RecentItemViewHolder) payload;
                recentItemViewHolder.timeView.setVisibility(0);
                recentItemViewHolder.avatarView.setImageResource(2131099805);
                return;
            case 7:
                ParticipantViewHolder participantViewHolder = (ParticipantViewHolder) payload;
                participantViewHolder.timeView.setVisibility(0);
                participantViewHolder.avatarView.setImageResource(2131099805);
                return;
            default:
                ((TextView) payload).setVisibility(0);
                return;
        }
    }

    /**
     * Only kinds outside 0 to 7 act here, setting the payload TextView to invisible. Every kind
     * returns false.
     */
    public final boolean hidePlaceholder() {
        switch (this.kind) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            default:
                ((TextView) this.payload).setVisibility(4);
                break;
        }
        return false;
    }
}
