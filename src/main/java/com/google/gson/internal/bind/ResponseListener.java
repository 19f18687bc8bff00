package com.google.gson.internal.bind;

import android.net.Uri;

import app.adapters.ChatAdapter;
import app.meeting.setup.VideoMeetingChatFragment;

import com.android.volley.Response;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ObjectHolder;

/**
 * Listener of a media message upload: once the server has taken the message, its media item is
 * neither pending nor shared any more, and its row in every open chat view leaves the uploading
 * state (the failure handler's counterpart).
 */
public final class ResponseListener implements Response.Listener<String> {
    public final Uri mediaUri;

    public ResponseListener(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    @Override
    public void onResponse(String response) {
        // Both holder lists drop the URI before any chat view is redrawn.
        ObjectHolder.getInstance().removeFromSharedList(this.mediaUri);
        ObjectHolder.getInstance().removeFromPendingList(this.mediaUri);
        // Each open chat view is updated on its own; a null instance means that screen is not
        // open, and it is skipped.
        if (ChatAndSMSDetailsFragment.instance != null) {
            uploaded(ChatAndSMSDetailsFragment.instance.messageAdapter);
        }
        if (ChatAndSmsDetailsBubbleActivity.instance != null) {
            uploaded(ChatAndSmsDetailsBubbleActivity.instance.messageAdapter);
        }
        if (VideoMeetingChatFragment.instance != null) {
            uploaded(VideoMeetingChatFragment.instance.getCurrentAdapter());
        }
    }

    private void uploaded(ChatAdapter adapter) {
        // Clears this URI's media state in the adapter, then redraws the whole list.
        adapter.updateMediaSelection(false, this.mediaUri);
        adapter.notifyDataSetChanged();
    }
}
