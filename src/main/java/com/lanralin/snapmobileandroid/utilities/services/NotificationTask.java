/*
 * Runnable that posts a chat message notification with the bundled default chat icon as its large
 * icon. run builds the sender label from displayName and sep, crops the decoded icon to a circle,
 * reads the caller name from data and passes everything to
 * MyFirebaseMessagingService.sendMessageNotification.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.microsoft.graph.models.a_2;

import com.lanralin.snapmobileandroid.R;

import java.util.Map;

/** Sends a message notification with the default chat icon. */
public final class NotificationTask implements Runnable {
    public final int mode;
    public final Context context;
    public final String tag;
    public final String sessionName;
    public final String conversationId;
    public final String sep;
    public final String displayName;
    public final Map data;
    public final String messageText;

    public NotificationTask(int mode, Context context, String sep, String displayName, String tag,
                            String conversationId, String sessionName, String messageText, Map data) {
        this.mode = mode;
        this.sep = sep;
        this.displayName = displayName;
        this.tag = tag;
        this.conversationId = conversationId;
        this.sessionName = sessionName;
        this.context = context;
        this.messageText = messageText;
        this.data = data;
    }

    @Override
    public final void run() {
        // When sep is exactly " @ " the sender is displayName alone; otherwise a_2.c is applied to
        // displayName and sep. sep must be non-null.
        String fullSender = sep.equals(" @ ") ? displayName : a_2.c(displayName, sep);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getApplicationContext()
                .getResources(), R.drawable.chat_default_icon);
        largeIcon = MyFirebaseMessagingService.circleCrop(largeIcon);
        // Null when data has no session_name key; a non-String value throws ClassCastException.
        String callerName = (String) data.get("session_name");
        MyFirebaseMessagingService.sendMessageNotification(fullSender, tag, conversationId, sessionName, largeIcon,
                messageText, data, context, callerName);
    }
}
