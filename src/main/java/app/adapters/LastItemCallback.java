/*
 * Glide listener for chat images that clears ChatAdapter's shared new-message flag once the image
 * for the last message finishes loading.
 */
package app.adapters;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class LastItemCallback implements RequestListener {
    public final int type;
    public final ChatAdapter adapter;
    public final int position;

    public LastItemCallback(ChatAdapter adapter, int position, int type) {
        this.type = type;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        return resetLastItemFlag();
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // Returning false on both outcomes lets Glide handle the target as usual.
        return false;
    }

    public final boolean resetLastItemFlag() {
        // Only the last position clears the flag, and only while it is set; earlier rows leave it
        // alone.
        if (position == (adapter.messages.size() - 1) && ChatAdapter.newMessageArrived) {
            ChatAdapter.newMessageArrived = false;
            adapter.listener.getClass();
        }
        return false;
    }
}
