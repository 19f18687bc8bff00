package app.adapters;

import H0.A0_2;

import android.view.View;

/**
 * Fallback for failed avatar loads in message lists; type 0 expects a MessageAvatarViewHolder,
 * others a ConversationAvatarViewHolder.
 */
public final class ThumbnailCallback implements L1.e_2 {
    public final int type;
    public final String initials;
    public final A0_2 holder;

    public ThumbnailCallback(String initials, A0_2 holder, int type) {
        this.type = type;
        this.initials = initials;
        this.holder = holder;
    }

    @Override
    public final void a(Object resource, Object model, M1.g_2 target, w1.a_2 dataSource, boolean isFirstResource) {
        // Nothing to do once the image is shown
    }

    // Image could not be loaded: show the initials if there are any, else the default image
    @Override
    public final void b() {
        switch (type) {
            case 0:
                // With no initials, a different default image is shown and the text view is left
                // as it is.
                if (initials != null && !initials.equals("")) {
                    MessageAvatarViewHolder messageHolder = (MessageAvatarViewHolder) holder;
                    messageHolder.avatar.setImageResource(2131099805);
                    messageHolder.initialsText.setVisibility(View.VISIBLE);
                    messageHolder.initialsText.setText(initials);
                    messageHolder.initialsText.bringToFront();
                } else {
                    ((MessageAvatarViewHolder) holder).avatar.setImageResource(2131231029);
                }
                return;
            default:
                if (initials != null && !initials.equals("")) {
                    ConversationAvatarViewHolder conversationHolder = (ConversationAvatarViewHolder) holder;
                    conversationHolder.avatar.setImageResource(2131099805);
                    conversationHolder.initialsText.setVisibility(View.VISIBLE);
                    conversationHolder.initialsText.setText(initials);
                    conversationHolder.initialsText.bringToFront();
                } else {
                    ((ConversationAvatarViewHolder) holder).avatar.setImageResource(2131231029);
                }
                return;
        }
    }

}
