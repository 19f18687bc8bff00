/*
 * Glide request listener used while fetching a sender avatar for a chat notification; when the
 * load fails, it builds the notification itself with the default avatar cropped to a circle. It
 * appends a message to the conversation's history in MyFirebaseMessagingService.messagesBySession
 * and then asks the NotificationReceiver to post it. Both callbacks return false, so Glide still
 * delivers the result to its target.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import androidx.core.app.NotificationCompat.MessagingStyle.Message;
import androidx.core.app.Person;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.graphics.drawable.IconCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.callhistory.Contact;

import java.util.ArrayList;
import java.util.Date;

/**
 * Image request listener that renders the notification with the default avatar when loading fails.
 */
public final class NotificationBuilderTask implements RequestListener {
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
     * Success does nothing here; rendering happens only on failure, in onLoadFailed.
     */
    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The cast requires the loaded resource to be a Bitmap; any other type throws
        // ClassCastException here.
        Bitmap avatar = (Bitmap) resource;
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        String senderId = receiver.context.getString(com.lanralin.snapmobileandroid.R.string.missed_chats_sender_id);
        // The default avatar is loaded and cropped twice in this method, once for the person icon
        // and once for the large icon.
        IconCompat senderIcon = IconCompat.createWithBitmap(NotificationReceiver.toCircularBitmap(receiver.loadDefaultAvatar()));

        Person person = new Person.Builder()
                .setName(senderId)
                .setIcon(senderIcon)
                .setUri(null)
                .setKey(null)
                .setBot(false)
                .setImportant(true).build();

        long timestamp = new Date().getTime();
        Message message = new Message(this.sessionName, timestamp, person);
        // The history list is keyed by conversationId; a missing list is created, the new message
        // is appended and the list is stored back, so the first message starts a one-item list.
        ArrayList<Message> messages = MyFirebaseMessagingService.messagesBySession.get(this.conversationId);

        if (messages == null)
            messages = new ArrayList<>();

        messages.add(message);

        MyFirebaseMessagingService.messagesBySession.put(this.conversationId, messages);

        // The tag is the current epoch milliseconds as decimal text, so two notifications built in
        // the same millisecond get the same tag.
        String notificationTag = "" + new Date().getTime();

        Bitmap largeIcon = NotificationReceiver.toCircularBitmap(receiver.loadDefaultAvatar());

        Context context = receiver.context;
        String meLabel = conversation.getFormattedName(context);

        receiver.postNotification(this.conversationId, notificationTag, this.conversationId, this.sep,
                this.displayName, this.messageText, person, largeIcon, meLabel, this.sessionName, true);
        // Returning false lets Glide go on to run the target's own failure handling.
        return false;
    }
}
