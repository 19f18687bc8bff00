/*
 * Glide target that finishes a chat notification once its image has loaded, choosing the route by
 * mode. Modes 0 and 1 hand the Bitmap to a ChatTaskRunner on
 * MyFirebaseMessagingService.notificationExecutor. Every other mode saves the Drawable to a Uri
 * and calls postChatNotification directly with the stored fields. The first constructor takes the
 * mode and a String image; the second fixes mode 2 and stores a Bitmap small icon in the same
 * image field.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.chat.tasks.ChatTaskRunner;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.Map;

/**
 * Image load target that posts the chat notification once the image is ready.
 */
public final class NotificationImageTarget extends CustomTarget {
    /**
     * Selects the branch in onResourceReady: 0 and 1 expect a Bitmap resource, any other value a Drawable.
     */
    public final int mode;
    public final Context context;
    public final String notificationTag;
    public final String conversationId;
    public final String sessionName;
    public final String displayName;
    public final String messageText;
    /**
     * Holds a String or a Bitmap depending on which constructor ran; the default branch of
     * onResourceReady casts it to Bitmap.
     */
    public final Object image;
    public final Map data;

    public NotificationImageTarget(int mode, Context context, String tag, String sessionName, String conversationId,
                                   String displayName, String messageText, String image, Map data) {
        this.mode = mode;
        this.notificationTag = tag;
        this.sessionName = sessionName;
        this.conversationId = conversationId;
        this.displayName = displayName;
        this.messageText = messageText;
        this.image = image;
        this.data = data;
        this.context = context;
    }

    /**
     * Fixes mode to 2, so onResourceReady takes the Drawable branch, where the Bitmap stored in
     * image becomes the small icon.
     */
    public NotificationImageTarget(String tag, String sessionName, String conversationId, String displayName,
                                   Bitmap smallIcon, String messageText, Map data, Context context) {
        this.mode = 2;
        this.notificationTag = tag;
        this.sessionName = sessionName;
        this.conversationId = conversationId;
        this.displayName = displayName;
        this.image = smallIcon;
        this.messageText = messageText;
        this.data = data;
        this.context = context;
    }

    @Override
    public final void onResourceReady(Object resource, Transition transition) {
        int mode = this.mode;
        switch (mode) {
            case 0:
            case 1: {
                // In modes 0 and 1 the resource must be a Bitmap, or this cast throws
                // ClassCastException.
                Bitmap bitmap = (Bitmap) resource;
                // Mode 0 runs task 16, mode 1 runs task 17
                MyFirebaseMessagingService.notificationExecutor.submit(new ChatTaskRunner(this, mode == 0 ? 16 : 17, bitmap));
                return;
            }
            default: {
                Drawable drawable = (Drawable) resource;
                boolean animated = drawable instanceof Animatable;
                // Requires image to hold a Bitmap, as the second constructor stores; a String from
                // the first constructor would throw ClassCastException here.
                Bitmap smallIcon = (Bitmap) this.image;
                // The drawable is written out first so the notification can refer to it by Uri,
                // together with the MIME type chosen next.
                Uri uri = MyFirebaseMessagingService.saveDrawableToUri(drawable, this.context);
                // Animated images are posted as GIFs
                String mimeType = animated ? "image/gif" : "image/";
                MyFirebaseMessagingService.postChatNotification(
                        this.notificationTag,
                        this.sessionName,
                        this.conversationId,
                        this.displayName,
                        smallIcon,
                        this.messageText,
                        this.data,
                        mimeType,
                        uri,
                        this.context
                );
                return;
            }
        }
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
