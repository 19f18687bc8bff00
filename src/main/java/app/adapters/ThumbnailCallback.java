package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Fallback for failed avatar loads in message lists; type 0 expects a ContactViewHolder3,
 * others a CallViewHolder.
 */
public final class ThumbnailCallback implements RequestListener {
    public final int type;
    public final String initials;
    public final ViewHolder holder;

    public ThumbnailCallback(String initials, ViewHolder holder, int type) {
        this.type = type;
        this.initials = initials;
        this.holder = holder;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // Nothing to do once the image is shown
        return false;
    }

    // Image could not be loaded: show the initials if there are any, else the default image; true
    // keeps Glide from replacing it with its own error placeholder.
    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        switch (type) {
            case 0:
                // With no initials, a different default image is shown and the text view is left
                // as it is.
                if (initials != null && !initials.equals("")) {
                    ContactViewHolder3 messageHolder = (ContactViewHolder3) holder;
                    messageHolder.avatar.setImageResource(2131099805);
                    messageHolder.numberText.setVisibility(View.VISIBLE);
                    messageHolder.numberText.setText(initials);
                    messageHolder.numberText.bringToFront();
                } else {
                    ((ContactViewHolder3) holder).avatar.setImageResource(2131231029);
                }
                return true;
            default:
                if (initials != null && !initials.equals("")) {
                    CallViewHolder conversationHolder = (CallViewHolder) holder;
                    conversationHolder.photoOne.setImageResource(2131099805);
                    conversationHolder.timeText.setVisibility(View.VISIBLE);
                    conversationHolder.timeText.setText(initials);
                    conversationHolder.timeText.bringToFront();
                } else {
                    ((CallViewHolder) holder).photoOne.setImageResource(2131231029);
                }
                return true;
        }
    }

}
