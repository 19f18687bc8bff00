/*
 * Glide target that receives a sender avatar as a Bitmap and turns it into a chat notification.
 * The avatar is cropped to a circle and used both for the Person icon and for the large icon. A
 * message carrying sessionName as its text is appended to the conversation's list in
 * MyFirebaseMessagingService.messagesBySession before NotificationReceiver.postNotification
 * redraws the conversation.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import androidx.core.app.NotificationCompat.MessagingStyle.Message;
import androidx.core.app.Person;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.callhistory.Contact;

import java.util.ArrayList;
import java.util.Date;

/**
 * Icon target that adds a message with the loaded avatar and re-renders the notification.
 */
public final class NotificationIconTarget extends CustomTarget {
    public final NotificationReceiver receiver;
    public final String sessionName;
    public final String conversationId;
    public final String sep;
    public final String displayName;
    public final String messageText;
    public final Contact conversation;

    public NotificationIconTarget(NotificationReceiver receiver, String sessionName, String conversationId, String sep,
                                  String displayName, String messageText, Contact conversation) {
        super();
        this.receiver = receiver;
        this.sessionName = sessionName;
        this.conversationId = conversationId;
        this.sep = sep;
        this.displayName = displayName;
        this.messageText = messageText;
        this.conversation = conversation;
    }

    @Override
    public final void onResourceReady(Object resource, Transition transition) {
        // Glide must deliver a Bitmap here; any other resource type throws ClassCastException.
        Bitmap avatar = (Bitmap) resource;
        String senderId = this.receiver.context.getString(com.lanralin.snapmobileandroid.R.string.missed_chats_sender_id);
        IconCompat senderIcon = IconCompat.createWithBitmap(NotificationReceiver.toCircularBitmap(avatar));

        Person person = new Person.Builder()
                .setName(senderId)
                .setIcon(senderIcon)
                .setUri(null)
                .setKey(null)
                .setBot(false)
                .setImportant(true).build();

        long timestamp = new Date().getTime();
        Message message = new Message(this.sessionName, timestamp, person);
        // Get-or-create, then put back: when no list is stored for conversationId a new one is
        // started, so afterwards the map holds the list that received this message.
        ArrayList<Message> messages = MyFirebaseMessagingService.messagesBySession.get(this.conversationId);

        if (messages == null)
            messages = new ArrayList<>();

        messages.add(message);

        MyFirebaseMessagingService.messagesBySession.put(this.conversationId, messages);

        // Epoch milliseconds as text, so any notification built within the same millisecond gets
        // the same tag.
        String notificationTag = "" + new Date().getTime();

        Bitmap largeIcon = NotificationReceiver.toCircularBitmap(avatar);

        Context context = receiver.context;
        String meLabel = conversation.getFormattedName(context);

        receiver.postNotification(this.conversationId, notificationTag, this.conversationId, this.sep,
                this.displayName, this.messageText, person, largeIcon, meLabel, this.sessionName, true);
    }

    /**
     * The target's fields keep no reference to the loaded bitmap, so there is nothing to release
     * when Glide clears it.
     */
    @Override
    public final void onLoadCleared(Drawable placeholder) {
    }
}
