package com.lanralin.snapmobileandroid.utilities.services;

import F.J_2;
import F.l0_2;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

import app.callhistory.Contact;

import java.util.ArrayList;
import java.util.Date;

/**
 * Image request listener that renders the notification with the default avatar when loading fails.
 */
public final class NotificationBuilderTask implements L1.e_2 {
    public final NotificationReceiver receiver;
    public final String sessionName;
    public final String conversationId;
    public final String sep;
    public final String displayName;
    public final String messageText;
    public final Contact conversation;

    public NotificationBuilderTask(NotificationReceiver receiver, String sessionName, String conversationId, String sep,
                                   String displayName, String messageText, Contact conversation) {
        this.receiver = receiver;
        this.sessionName = sessionName;
        this.conversationId = conversationId;
        this.sep = sep;
        this.displayName = displayName;
        this.messageText = messageText;
        this.conversation = conversation;
    }

    /**
     * Success does nothing here; rendering happens only on failure, in b.
     */
    @Override
    public final void a(Object resource, Object model, M1.g_2 target, w1.a_2 dataSource, boolean isFirstResource) {
        Bitmap avatar = (Bitmap) resource;
    }

    @Override
    public final void b() {
        String senderId = receiver.context.getString(com.lanralin.snapmobileandroid.R.string.missed_chats_sender_id);
        IconCompat senderIcon = IconCompat.a(NotificationReceiver.toCircularBitmap(receiver.loadDefaultAvatar()));

        l0_2 person = new l0_2();
        person.a = senderId;
        person.b = senderIcon;
        person.c = null;
        person.d = null;
        person.e = false;
        person.f = true;

        long timestamp = new Date().getTime();
        J_2 message = new J_2(this.sessionName, timestamp, person);
        // The list is keyed by conversationId; the first message of a conversation starts a new
        // list.
        ArrayList<J_2> messages = (ArrayList<J_2>) MyFirebaseMessagingService.messagesBySession.get(this.conversationId);

        if (messages == null)
            messages = new ArrayList<>();

        messages.add(message);

        MyFirebaseMessagingService.messagesBySession.put(this.conversationId, messages);

        // The current time in milliseconds serves as the tag, so each render gets its own tag.
        String notificationTag = "" + new Date().getTime();

        Bitmap largeIcon = NotificationReceiver.toCircularBitmap(receiver.loadDefaultAvatar());

        Context context = receiver.context;
        String meLabel = conversation.getFormattedName(context);

        receiver.renderNotification(this.conversationId, notificationTag, this.conversationId, this.sep,
                this.displayName, this.messageText, person, largeIcon, meLabel, this.sessionName, true);
    }
}
