package com.google.gson.internal.bind;

import android.net.Uri;

import com.android.volley.Response;
import com.lanralin.snapmobileandroid.objects.ObjectHolder;

/**
 * Listener of a media message upload: once the server has taken the message, its media item is
 * neither pending nor shared any more.
 */
public final class ResponseListener implements Response.Listener<String> {
    public final Uri mediaUri;

    public ResponseListener(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    @Override
    public void onResponse(String response) {
        ObjectHolder.getInstance().removeFromSharedList(this.mediaUri);
        ObjectHolder.getInstance().removeFromPendingList(this.mediaUri);
    }
}
