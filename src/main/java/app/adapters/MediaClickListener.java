/*
 * Click listener for chat media. It either opens the media full screen in MMSFullscreenView or,
 * when ObjectHolder already holds its URI, hands that URI to the adapter's conversation instead.
 * Type 0 always opens the full-screen view with the basic media extras; other types check
 * ObjectHolder first.
 */
package app.adapters;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ObjectHolder;
import com.lanralin.snapmobileandroid.objects.UriListener;

public final class MediaClickListener implements View.OnClickListener {
    public final int type;
    public final ChatAdapter adapter;
    public final ConversationMessage media;

    public MediaClickListener(ChatAdapter adapter, ConversationMessage media, int type) {
        this.type = type;
        this.adapter = adapter;
        this.media = media;
    }

    @Override
    public final void onClick(View v) {
        switch (type) {
            case 0:
                {
                    Intent intent = new Intent(adapter.activity, MMSFullscreenView.class);
                    intent.putExtra("url", media.extra);
                    intent.putExtra("timestamp", media.timestamp);
                    intent.putExtra("isPhoto", media.isImage);
                    intent.putExtra("mime", media.mimeSubtype);
                    adapter.activity.startActivity(intent);
                    return;
                }
            default:
                // A held URI goes to the conversation's UriListener and no screen opens; if the
                // adapter has no conversation, the click does nothing.
                if (ObjectHolder.getInstance().containsUri(media.mediaUri)) {
                    UriListener uriListener = adapter.conversation;
                    if (uriListener != null) {
                        uriListener.onUriReceived(media.mediaUri);
                    }
                } else {
                    Intent intent = new Intent(adapter.activity, MMSFullscreenView.class);
                    intent.putExtra("url", media.extra);
                    intent.putExtra("timestamp", media.timestamp);
                    intent.putExtra("isPhoto", media.isImage);
                    intent.putExtra("mime", media.mimeSubtype);
                    Uri mediaUri = media.mediaUri;
                    // The uri extra is added only when the message has a media URI.
                    if (mediaUri != null) {
                        intent.putExtra("uri", mediaUri.toString());
                    }

                    // Unlike type 0, this path also passes the message's flagged value as
                    // mediaSent.
                    intent.putExtra("mediaSent", media.flagged);
                    adapter.activity.startActivity(intent);
                }
                return;
        }
    }

}
