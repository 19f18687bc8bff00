/*
 * Handles the actions on message notifications and also builds those notifications. onReceive
 * reloads contacts and the user session, takes the reply text from RemoteInput or from the
 * intent's text extra, and picks a destination from participants, sender uid or sender number. It
 * then calls sendMessageToServer, which issues a message-create request and a session-read update.
 * showMessageNotification appends a Message to the per-session list in
 * MyFirebaseMessagingService.messagesBySession and calls postNotification, which rebuilds a
 * MessagingStyle notification from that whole list. That notification's action broadcasts back to
 * this receiver. Every instance method reads the context field, which only onReceive sets here, so
 * it must be set first.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.app.NotificationCompat.MessagingStyle;
import androidx.core.app.NotificationCompat.Action;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.NotificationCompat.MessagingStyle.Message;
import androidx.core.app.RemoteInput;
import androidx.core.app.NotificationCompat.WearableExtender;

import androidx.core.content.ContextCompat;

import app.crypto.keys.StringBuilders;

import app.callhistory.Contact;
import app.callhistory.DirectoryFilter;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import app.logging.AppUtils;

import com.microsoft.graph.models.a_2;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import handlers.AccountSettings;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Bundle;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.StringTokenizer;

import org.linphone.LinphoneLauncherActivity;

import text.TextJoiner;

import app.util.ColorBlender;

public class NotificationReceiver extends BroadcastReceiver {
    public static final int NONE = 0;

    /**
     * Reassigned on every broadcast; resources, preferences, bitmaps and both API requests are all
     * resolved through it.
     */
    public Context context;

    public NotificationReceiver() { }

    @Override
    public final void onReceive(Context ctx, Intent intent) {
        AppUtils.logDebugDetail("NotificationReceiver", "Intent received");
        this.context = ctx;
        ArrayList<?> contacts = ServerContact.regularContacts;
        // A null list and an empty list both trigger the reload from preferences, while a null ctx
        // skips it; a non-empty list is kept as it is.
        if ((contacts == null || contacts.isEmpty()) && ctx != null) {
            AppPrefsUtils.loadContacts(ctx);
        }

        // Reloaded on every broadcast, because sendMessageToServer reads the session's domain,
        // subscriber user and apiBaseUrl.
        UserSession.instance = AppPrefsUtils.loadUser(ctx);

        // Holds the text typed into the notification's reply field under key_text_reply. It is
        // null for the mark-as-read action, which carries no RemoteInput.
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        Bundle args = intent.getExtras();

        if (args != null) {
            String notificationSessionId = args.getString("notification_session_id");
            String participants = args.getString("notification_participants");
            String fromUid = args.getString("notification_from_uid");
            String fromNum = args.getString("notification_from_num");
            String notificationSessionName = args.getString("notification_session_name");
            String originalText = args.getString("text");
            String dialed = args.getString("notification_dialed");

            String text;
            if (remoteInput != null) {
                text = remoteInput.getCharSequence("key_text_reply").toString();
            } else {
                // Without typed input, the intent's own text extra becomes the message body.
                text = originalText;
            }

            // For group threads, the first entry of the cleaned participant list decides SMS
            // versus chat: 10 or more characters means SMS. Example with domain dom:
            // ["5551234567@dom","200@dom"] cleans to 5551234567,200, the first entry has 10
            // characters, so isSMS is true.
            if (participants != null && !participants.equals("")) {
                String destination = cleanParticipantList(participants);
                boolean isSMS = false;
                String threadSingle = cleanParticipantList(participants);
                if (threadSingle.contains(",")) {
                    threadSingle = threadSingle.substring(0, threadSingle.indexOf(","));
                }
                if (threadSingle.length() >= 10) {
                    isSMS = true;
                }

                // The last ApiResponseCallback argument is 0, 1 or 2 for the participants, uid and
                // number branches respectively.
                sendMessageToServer(
                        text,
                        notificationSessionId,
                        destination,
                        isSMS,
                        dialed,
                        new ApiResponseCallback(this, notificationSessionId, fromUid, text, participants, notificationSessionName, 0),
                        args
                );
            } else if (fromUid != null && !fromUid.equals("")) {
                // A uid such as 1001@dom is cut to 1001, and a uid without @ is used whole; this
                // branch always sends as chat.
                String destination = fromUid;
                if (fromUid.contains("@")) {
                    destination = fromUid.substring(0, fromUid.indexOf("@"));
                }

                sendMessageToServer(
                        text,
                        notificationSessionId,
                        destination,
                        false,
                        dialed,
                        new ApiResponseCallback(this, notificationSessionId, fromUid, text, participants, notificationSessionName, 1),
                        args
                );
            } else if (fromNum != null && !fromNum.equals("")) {
                // Only a sender number is present, so it is sent as SMS to that number. If
                // participants, uid and number are all null or empty, the broadcast sends nothing.
                sendMessageToServer(
                        text,
                        notificationSessionId,
                        fromNum,
                        true,
                        dialed,
                        new ApiResponseCallback(this, notificationSessionId, fromUid, text, participants, notificationSessionName, 2),
                        args
                );
            }
        }
    }

    /**
     * Builds two payloads from the loaded UserSession: a message create to the destination, and a
     * messagesession update setting last_status to read. Both are posted to apiBaseUrl. The
     * fromNum parameter receives the dialed extra from onReceive.
     */
    public final void sendMessageToServer(String message, String sessionId, String destination, boolean isSMS, String fromNum, ApiResponseCallback callback, Bundle args) {
        AppUtils.logDebugDetail("NotificationReceiver", "Text: " + message + ", Session ID: " + sessionId + ", Destination: " + destination);

        HashMap<String, String> m = new HashMap<>();
        HashMap<String, String> markSessionRead = new HashMap<>();

        m.put("object", "message");
        m.put("action", "create");
        m.put("domain", UserSession.getDomain());
        m.put("user", UserSession.getSubscriberUser());
        String recipients = destination;
        if (isSMS) {
            // drop the sending account's own number from the recipients
            String matchingAccount = findMatchingAccount(destination);
            // Example: destination 5551234567,2125550000 with matching account 2125550000 becomes
            // 5551234567. Both the leading-comma and trailing-comma forms are stripped, but a
            // destination equal to the account alone stays unchanged.
            recipients = destination.replaceAll("," + matchingAccount, "").replaceAll(matchingAccount + ",", "");
        }
        m.put("destination", recipients);
        m.put("message", message);
        m.put("type", isSMS ? "sms" : "chat");
        m.put("session_id", sessionId);

        if (isSMS) {
            // Uses the dialed number when present. Otherwise it uses the account prefix found in
            // the destination, or the first history entry's prefix when none matches.
            m.put("from_num", fromNum == null || fromNum.equals("") ? findMatchingAccount(destination) : fromNum);
        }

        // The read update is issued unconditionally, right after the create request.
        markSessionRead.put("object", "messagesession");
        markSessionRead.put("action", "update");
        markSessionRead.put("domain", UserSession.getDomain());
        markSessionRead.put("user", UserSession.getSubscriberUser());
        markSessionRead.put("session_id", sessionId);
        markSessionRead.put("last_status", "read");

        // Only the create request gets this error listener; the read update passes
        // ReadMarkCallback for all three callback slots.
        AccountSettings errorListener = new AccountSettings();
        errorListener.receiver = this;
        errorListener.extras = args;
        errorListener.message = message;
        VolleyUtility.sendGsonRequest(context, UserSession.instance.apiBaseUrl, m, callback, errorListener, new ReadMarkCallback());
        VolleyUtility.sendGsonRequest(context, UserSession.instance.apiBaseUrl, markSessionRead, new ReadMarkCallback(), new ReadMarkCallback(), new ReadMarkCallback());
    }

    /**
     * Drops summary placeholders, null messages and messages with null text from the session's
     * list in the shared map, keeping the rest in order. Nothing changes if the map is null or
     * empty or lacks the session. It reads the receiver's context, so that receiver must already
     * have handled a broadcast.
     */
    public static void removeSummaryEntries(NotificationReceiver notificationReceiver, String notificationSessionId) {
        if (MyFirebaseMessagingService.messagesBySession != null && !MyFirebaseMessagingService.messagesBySession.isEmpty() && MyFirebaseMessagingService.messagesBySession.containsKey(notificationSessionId)) {
            ArrayList<Message> alteredMessages = new ArrayList<>();
            for (Message message : MyFirebaseMessagingService.messagesBySession.get(notificationSessionId)) {
                if (message != null && message.getText() != null) {
                    if (!message.getText().equals(notificationReceiver.context.getString(R.string.message_summary))) {
                        alteredMessages.add(message);
                    }
                }
            }
            MyFirebaseMessagingService.messagesBySession.put(notificationSessionId, alteredMessages);
        }
    }

    /**
     * Strips the user's own domain suffix, square brackets and double quotes. With domain dom,
     * ["200@dom","5551234567"] becomes 200,5551234567, while participants on other domains keep
     * their @ suffix.
     */
    public static String cleanParticipantList(String participants) {
        String threadId = participants.replaceAll("@" + UserSession.getDomain(), "").replaceAll("\\[", "").replaceAll("]", "").replaceAll("\"", "");

        if (threadId == null) {
            threadId = "";
        }

        return threadId;
    }

    /**
     * Returns the first DirectoryFilter.history prefix found anywhere in the destination as a
     * substring. With no match it falls back to the first entry's prefix, and it returns null only
     * when history is null or empty. Example: prefixes 2125550000 then 3105550000 with destination
     * 5551234567,3105550000 return 3105550000.
     */
    public static String findMatchingAccount(String destination) {
        String account;

        if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
            for (DirectoryFilter filter : DirectoryFilter.history) {
                if (destination.contains(filter.prefix)) {
                    account = filter.prefix;
                    return account;
                }
            }

            account = DirectoryFilter.history.get(0).prefix;
        } else {
            account = null;
        }

        return account;
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap. A zero intrinsic
     * size makes createBitmap throw, which buildLargeIcon catches.
     */
    public static Bitmap vectorToBitmap(VectorDrawable vector) {
        Bitmap bitmap = Bitmap.createBitmap(vector.getIntrinsicWidth(), vector.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        vector.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vector.draw(canvas);
        return bitmap;
    }

    /**
     * Masks the bitmap to a circle of radius half the width, centred in the bitmap, then scales
     * the result to 100x100. A 200x200 avatar gives radius 100 at (100,100); a non-square source
     * is scaled unevenly into the square result.
     */
    public static Bitmap toCircularBitmap(final Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
          bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
          bitmap.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
          bitmap.getWidth() / 2, paint);
        // SRC_IN keeps the source pixels only where the circle was drawn, so the grey fill colour
        // never appears in the output; only its alpha matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return Bitmap.createScaledBitmap(output, 100, 100, false);
    }

    /**
     * Adds one message to the session's list and posts the notification, choosing one of three
     * paths by groupName and the subscriber's own contact. groupName false stores a summary
     * placeholder and puts a summary count in the title. A contact with an avatar URL and avatars
     * enabled hands off to an image load request whose two callbacks build the notification.
     * Otherwise the real text is stored with the default round avatar and an inline reply action.
     */
    public final void showMessageNotification(String message, String notificationSessionId, String text, boolean groupName, String participants, String notificationSessionName) {
        final Contact contact = ContactUtility.findContact(UserSession.getSubscriberUser());
        if (!groupName) {
            int count = 1;
            // The count starts at one for the placeholder about to be added, so two stored
            // placeholders give the notification title followed by (3).
            for (Message messageObject : MyFirebaseMessagingService.messagesBySession.get(notificationSessionId)) {
                if (messageObject != null && messageObject.getText() != null && messageObject.getText().equals(this.context.getString(R.string.message_summary))) {
                    count++;
                }
            }

            String title;
            if (count > 1) {
                title = this.context.getString(R.string.notification_title) + " (" + count + ")";
            } else {
                title = this.context.getString(R.string.notification_title);
            }

            // This path passes reply as false, so the posted notification gets a mark-as-read
            // action instead of an inline reply.
            IconCompat icon = IconCompat.createWithBitmap(buildLargeIcon());
            Person user = new Person.Builder()
                    .setName(title)
                    .setIcon(icon)
                    .setUri(null)
                    .setKey(null)
                    .setBot(false)
                    .setImportant(true).build();

            // The stored message is the summary string rather than the incoming text;
            // postNotification collapses all such placeholders into one summary line.
            Message msgc = new Message(this.context.getString(R.string.message_summary), new Date().getTime(), user);

            ArrayList<Message> messageList;
            if ((messageList = MyFirebaseMessagingService.messagesBySession.get(notificationSessionId)) == null) {
                messageList = new ArrayList<>();
            }
            messageList.add(msgc);
            // Putting the list back matters only when it was newly created, since an existing list
            // was already changed in place.
            MyFirebaseMessagingService.messagesBySession.put(notificationSessionId, messageList);

            postNotification(
              notificationSessionId,
              String.valueOf(new Date().getTime()),
              notificationSessionId,
              participants,
              notificationSessionName,
              message,
              user,
              buildLargeIcon(),
              contact != null ? contact.getFormattedName(this.context) : message,
              text,
              false
            );
        } else if (contact != null && contact.getAvatarUrl() != null && !contact.getAvatarUrl().equals("") && AppUtils.isGravitarEnabled(this.context)) {
            // placeholder and fallbackIndicator carry two notification builders given identical
            // message data, and AppUtils.loadImage decides which one runs.
            ImageLoadRequest request = new ImageLoadRequest(this.context);
            request.requestId = 0;
            request.path = contact.getAvatarUrl();
            request.placeholder = new NotificationBuilderTask(this, text, notificationSessionId, participants, notificationSessionName, message, contact);
            request.fallbackIndicator = new NotificationIconTarget(this, text, notificationSessionId, participants, notificationSessionName, message, contact);
            AppUtils.loadImage(request);
        } else {
            // The brand name becomes the sender, and the actual text is stored, so this path shows
            // the message itself.
            String title = this.context.getString(R.string.brand_name);
            IconCompat icon = IconCompat.createWithBitmap(toCircularBitmap(loadDefaultAvatar()));
            Person user = new Person.Builder()
                    .setName(title)
                    .setIcon(icon)
                    .setUri(null)
                    .setKey(null)
                    .setBot(false)
                    .setImportant(true).build();

            // Unlike the groupName false path, the real text is stored here, so it appears as a
            // normal message line.
            Message msgc = new Message(text, new Date().getTime(), user);

            ArrayList<Message> messageList;
            if ((messageList = MyFirebaseMessagingService.messagesBySession.get(notificationSessionId)) == null) {
                messageList = new ArrayList<>();
            }
            messageList.add(msgc);
            MyFirebaseMessagingService.messagesBySession.put(notificationSessionId, messageList);

            postNotification(
              notificationSessionId,
              String.valueOf(new Date().getTime()),
              notificationSessionId,
              participants,
              notificationSessionName,
              message,
              user,
              toCircularBitmap(loadDefaultAvatar()),
              contact != null ? contact.getFormattedName(this.context) : message,
              text,
              true
            );
        }
    }

    public final Bitmap loadDefaultAvatar() {
        return BitmapFactory.decodeResource(this.context.getResources(), R.drawable.default_avatar);
    }

    /**
     * Picks the dark or light launcher foreground by theme and rasterises it. Any exception, such
     * as a ClassCastException for a non-vector drawable or an NPE for a null one, falls back to
     * the circular default avatar.
     */
    public final Bitmap buildLargeIcon() {
        Bitmap icon = null;

        try {
            if (ColorBlender.isDarkTheme(this.context)) {
                icon = vectorToBitmap((VectorDrawable) ContextCompat.getDrawable(this.context, R.drawable.ic_launcher_foreground_dark));
            } else {
                icon = vectorToBitmap((VectorDrawable) ContextCompat.getDrawable(this.context, R.drawable.ic_launcher_foreground));
            }
        } catch (Exception e) {
            e.printStackTrace();
            icon = toCircularBitmap(loadDefaultAvatar());
        }

        return icon;
    }

    /**
     * Builds and posts one MessagingStyle notification for a session. The content intent opens the
     * chat tab, the action broadcasts back to this receiver, messages come from the shared session
     * list, and group threads get a title and a count icon. string is sent as the timestamp extra,
     * message as both the number extra and the reply's from_uid, and notificationSessionId2 only
     * sets the notification id.
     */
    public final void postNotification(String notificationSessionId, String string, String notificationSessionId2, String participants, String notificationSessionName, String message, Person user, Bitmap icon, String title, String text, boolean reply) {
        PendingIntent pendingIntent;
        Intent intent = new Intent(this.context, LinphoneLauncherActivity.class);
        intent.putExtra("starting_screen", "chat_tab");
        intent.putExtra("session_id", notificationSessionId);
        intent.putExtra("timestamp", string);
        intent.putExtra("number", message);
        // An empty participants string is stored as a null extra.
        intent.putExtra("participants", participants != null && !participants.equals("") ? participants : null);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // Sessions with different ids get separate PendingIntents, and FLAG_UPDATE_CURRENT
        // refreshes the extras of the same session's earlier one. A null or empty id falls back to
        // 1, which all such notifications share.
        int requestCode = notificationSessionId != null && !notificationSessionId.equals("") ? notificationSessionId.hashCode() : 1;
        // From Android 12 (S), every PendingIntent needs an explicit mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        int id;
        if (notificationSessionId2 != null && !notificationSessionId2.equals("")) {
            id = notificationSessionId2.hashCode();
        } else {
            id = 1;
        }

        // Key for the string that's delivered in the action's intent.
        String replyLabel = this.context.getResources().getString(R.string.reply);
        HashSet<String> allowedDataTypes = new HashSet<>();
        Bundle extra = new Bundle();
        // This key must match the key_text_reply read in onReceive, or typed replies come back
        // without text.
        RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply").setLabel(replyLabel)
          .setChoices(null).setAllowFreeFormInput(true).addExtras(extra).build();

        Intent replyIntent = new Intent(this.context, NotificationReceiver.class);
        replyIntent.putExtra("notification_session_id", notificationSessionId);
        replyIntent.putExtra("notification_participants", participants);
        // onReceive uses this value as the one-to-one destination when participants is empty.
        replyIntent.putExtra("notification_from_uid", message);
        replyIntent.putExtra("notification_id", id);
        replyIntent.putExtra("notification_session_name", notificationSessionName);
        replyIntent.putExtra("is_original", reply);
        replyIntent.putExtra("text", text);
        replyIntent.setAction("notification_reply");

        PendingIntent replyPendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The notification id is the request code, so each session's reply intent keeps its
            // own PendingIntent slot and FLAG_UPDATE_CURRENT refreshes only that session's extras.
            // The MUTABLE flag lets the system add the RemoteInput results.
            replyPendingIntent = PendingIntent.getBroadcast(this.context, id, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        } else {
            replyPendingIntent = PendingIntent.getBroadcast(this.context, id, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Action action = null;
        // With reply true, the action shows an inline text field. Otherwise the same broadcast
        // intent is labelled mark as read and carries no RemoteInput, so onReceive falls back to
        // the text extra.
        if (reply) {
            Action.Builder actionBuilder = new Action.Builder(
              R.drawable.ic_send, this.context.getString(R.string.reply),
              replyPendingIntent);
            actionBuilder.addRemoteInput(remoteInput);
            actionBuilder.setAllowGeneratedReplies(true);
            actionBuilder.setShowsUserInterface(true);
            action = actionBuilder.build();
        } else {
            action = new Action.Builder(
              R.drawable.ic_send, this.context.getString(R.string.mark_as_read),
              replyPendingIntent).build();
        }

        // Rebuilds the whole conversation from the session's list each time. Real messages are
        // added in order, while summary placeholders and null-text messages are only counted; a
        // count above zero adds one summary line at the end with the current time. Example: [hi,
        // summary, summary] shows hi followed by a single summary line.
        MessagingStyle sm = new MessagingStyle(user);
        int summaryCount = 0;
        for (Message messageObject : MyFirebaseMessagingService.messagesBySession.get(notificationSessionId)) {
            if (messageObject != null) {
                if (messageObject.getText() != null && !messageObject.getText().equals(this.context.getString(R.string.message_summary))) {
                    sm.addMessage(messageObject);
                } else {
                    summaryCount++;
                }
            }
        }

        if (summaryCount > 0) {
            Message msg2 = new Message(this.context.getString(R.string.message_summary), new Date().getTime(), user);
            sm.addMessage(msg2);
        }

        // A non-empty participants string marks a group conversation. The session name becomes the
        // title when given; otherwise a title is built from participant names.
        boolean isGroup = false;
        if (participants != null && !participants.equals("")) {
            sm.setGroupConversation(true);
            isGroup = true;

            String tempSubject = "";

            if (notificationSessionName != null && !notificationSessionName.equals("")) {
                tempSubject = notificationSessionName;
            } else {
                String threadId = cleanParticipantList(participants);

                StringTokenizer stringTokenizer = new StringTokenizer(threadId, ",");
                ArrayList<String> participantList = new ArrayList<>();
                while (stringTokenizer.hasMoreTokens()) {
                    participantList.add(stringTokenizer.nextToken());
                }
                if (participantList.isEmpty()) {
                    // Reached when the cleaned string holds no tokens, as with participants []
                    // which cleans to an empty string.
                    tempSubject = "Team Chat+";
                } else {
                    // Removes the subscriber's own user and every directory prefix so the title
                    // names only the other parties. remove(Object) drops only the first equal
                    // entry.
                    ArrayList<String> participantNames = new ArrayList<>(participantList);
                    participantNames.remove(UserSession.getSubscriberUser());
                    if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
                        for (DirectoryFilter directoryFilter : DirectoryFilter.history) {
                            participantNames.remove(directoryFilter.prefix);
                        }
                    }
                    AppUtils.logDebugDetail("getParticipantNames", participantNames.toString());

                    // Joins names so the second-to-last entry ends with an and-separator, the last
                    // with nothing, and earlier ones with a comma. Known contacts give their first
                    // name, and unknown ids are appended through TextJoiner or a_2. Example with
                    // known A, B, C: index 0 gives "A, ", index 1 equals last giving "A, B and ",
                    // and index 2 gives "A, B and C". A single participant has last -1 and gets
                    // only its name.
                    for (int i = 0; i < participantNames.size(); i++) {
                        String participant = participantNames.get(i);

                        int last = participantNames.size() - 2;
                        int lastPerson = participantNames.size() - 1;

                        // Participants on foreign domains still carry @ after cleaning, so the
                        // suffix is cut before the contact lookup.
                        if (participant.contains("@")) {
                            participant = participant.substring(0, participant.indexOf("@"));
                        }
                        if (ContactUtility.findContact(participant) != null) {
                            if (i == last) {
                                tempSubject = StringBuilders.newBuilder(tempSubject).append(ContactUtility.findContact(participant).getFirstName()).append(" and ").toString();
                            } else if (i == lastPerson) {
                                tempSubject = StringBuilders.newBuilder(tempSubject).append(ContactUtility.findContact(participant).getFirstName()).toString();
                            } else {
                                tempSubject = StringBuilders.newBuilder(tempSubject).append(ContactUtility.findContact(participant).getFirstName()).append(", ").toString();
                            }
                        } else {
                            if (i == last) {
                                tempSubject = TextJoiner.join(new StringBuilder().append(tempSubject).append(participant).append(" "), this.context != null ? this.context.getString(R.string.posessive_s_contact_list) : "and", " ");
                            } else if (i == lastPerson) {
                                tempSubject = a_2.c(tempSubject, participant);
                            } else {
                                tempSubject = a_2.d(tempSubject, participant, ", ");
                            }
                        }
                    }
                }
            }

            sm.setConversationTitle(tempSubject);
        }

        // On Android 8 and later, a notification posted to channel 1 shows only if that channel
        // already exists.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, "1");
        builder.setSmallIcon(R.drawable.ic_personal_24dp);

        Bitmap largeIcon;

        if (!isGroup) {
            largeIcon = icon;
        } else {
            if (participants != null && !participants.equals("")) {
                String threadId = cleanParticipantList(participants);

                StringTokenizer stringTokenizer = new StringTokenizer(threadId, ",");
                ArrayList<String> participantList = new ArrayList<>();
                while (stringTokenizer.hasMoreTokens()) {
                    participantList.add(stringTokenizer.nextToken());
                }

                // The badge shows the raw participant count, including the user's own entry if
                // listed; three entries draw 3.
                String count = participantList.size() + "";

                Bitmap bm = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_group_default);

                // decodeResource returns an immutable bitmap, which a Canvas cannot draw on, so a
                // same-sized copy is created and the resource drawn into it.
                largeIcon = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());

                Canvas canvas = new Canvas(largeIcon);
                canvas.drawBitmap(bm, 0f, 0f, null);
                // new antialised Paint
                Paint paint = new Paint();
                paint.setColor(0xff000000);
                // text alignment
                paint.setTextAlign(Paint.Align.CENTER);
                // text size in pixels
                paint.setTextSize(115);
                paint.setAntiAlias(true);

                // draw text to the Canvas center
                int x = (canvas.getWidth() / 2);
                // ascent is negative and descent positive, so subtracting their average from the
                // half height centres the glyphs vertically. Example: ascent -100, descent 30 on a
                // 300px canvas gives y = 150 - (-35) = 185.
                int y = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));

                canvas.drawText(count, x, y, paint);
            } else {
                largeIcon = null;
            }
        }

        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setColor(this.context.getColor(R.color.notification_color));
        builder.setCategory("msg");
        builder.setContentIntent(pendingIntent);
        // All message notifications share group 1, and GROUP_ALERT_CHILDREN lets only the
        // individual notifications, not a group summary, alert.
        builder.setGroup("1");
        // Priority 1 is PRIORITY_HIGH, and the defaults value -1 below is DEFAULT_ALL.
        builder.setPriority(1);
        // auto cancel
        builder.setAutoCancel(true);
        // all defaults
        builder.setDefaults(-1);
        builder.setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_CHILDREN);
        builder.setStyle(sm);
        builder.addAction(action);

        WearableExtender extender = new WearableExtender();
        // Add the action to the extender.
        extender.addAction(action);
        builder.extend(extender);

        NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(this.context);
        AppUtils.logDebugDetail("MyFirebaseMessagingService", "Notification ID for message (3): " + id);
        // Reposting with the same id replaces the session's earlier notification instead of adding
        // another.
        notificationHelper.notify(id, builder.build());
    }
}
