/*
 * Drives a RecyclerView chat list, choosing one of five row layouts per message (sent text,
 * received text, sent media, received media, group event) and binding each row's text, timestamp,
 * sender avatar, presence markers and media thumbnails. Callers add, prepend, replace, remove or
 * clear messages through the list-editing methods, which keep two static position-keyed flag maps
 * in step; binding then reads those maps, together with `showTimestamp`, to decide row spacing,
 * avatar visibility and timestamp lines. Sent media carries per-message loaded and checked state
 * in instance maps. Remote media URLs start a background download and are then rewritten to a
 * local file path. The static `newMessageArrived` flag is raised by `addMessage` and lowered when
 * the last row is bound.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.callhistory.Contact;
import app.callhistory.DirectoryFilter;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import app.logging.AppUtils;
import app.tasks.MediaDownloadTask;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.request.RequestOptions;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ListenerTag;
import com.lanralin.snapmobileandroid.objects.ObjectHolder;
import com.lanralin.snapmobileandroid.objects.Refreshable;
import com.lanralin.snapmobileandroid.objects.UriListener;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.linphone.LinphoneActivity;

public final class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by `getItemViewType` and switched on in `onCreateViewHolder`;
     * `getItemViewType` can also return 4, which falls into the same default event layout as
     * `EVENT`.
     */
    private static final int BUBBLE_IN = 1, BUBBLE_OUT = 0, GALLERY_IN = 3, GALLERY_OUT = 2, EVENT = -1;
    /**
     * Keyed by list position: true means the row before has a different sender, so a received row
     * shows its avatar block. It is static, so every adapter instance shares it, and each
     * constructor call wipes entries another instance may rely on.
     */
    public static final HashMap<Integer, Boolean> showSenderFlags = new HashMap<>();
    /**
     * Keyed by list position and read during binding to pick a large (100) or small (6) top
     * padding for received rows. The constructor fills it differently from the list-editing
     * methods (see those).
     */
    public static final HashMap<Integer, Boolean> showTimeFlags = new HashMap<>();
    /**
     * Raised by `addMessage` and lowered once the last position is bound in a text or event row;
     * `prependMessage` lowers it directly.
     */
    public static boolean newMessageArrived = false;
    public final Activity activity;
    public final boolean outgoingStyle;
    public final boolean showNamesInGroup;
    public final ListenerTag listener;
    public final Refreshable changeListener;
    public final UriListener conversation;
    public ArrayList<ConversationMessage> messages = new ArrayList<>();
    /**
     * Keyed by message id; holds whether the media is an image or GIF, set on first bind only and
     * copied into the sent-media holder.
     */
    public HashMap<Object, Boolean> loadedFlags = new HashMap<>();
    /**
     * Per-message checked state for sent media, seeded from `message.flagged` on first bind and
     * changed by `updateMediaSelection`; true darkens the thumbnail, shows the progress bar and
     * switches the caption to upload status.
     */
    public HashMap<ConversationMessage, Boolean> checkedMessages = new HashMap<>();

    /**
     * Keeps a reference to the caller's list rather than a copy, so later edits through this
     * adapter change the caller's list too.
     */
    public ChatAdapter(ArrayList<ConversationMessage> list,
                       Activity activity,
                       ListenerTag tag,
                       Refreshable changeListener,
                       UriListener conversation,
                       boolean showNamesInGroup,
                       boolean outgoingStyle) {
        this.messages = list;
        this.activity = activity;
        this.listener = tag;
        this.changeListener = changeListener;
        this.conversation = conversation;
        this.showNamesInGroup = showNamesInGroup;
        this.outgoingStyle = outgoingStyle;

        // The flag maps are static, so they are cleared before being rebuilt for this list.
        showSenderFlags.clear();
        showTimeFlags.clear();

        // Unlike the other rebuild loops, this one also turns the time flag on when the next
        // message is not within a minute of this one, so a gap in time adds top padding here but
        // not after `addMessage`, `prependMessage` or `setMessages`.
        for (int i = 0; i < messages.size(); i++) {
            showSenderFlags.put(i, showSenderName(i, messages.get(i).fromUid, messages.get(i).fromNum));
            showTimeFlags.put(i, isSenderChanged(i, messages.get(i).fromUid, messages.get(i).fromNum) || !isLastOfMinute(i));
        }
    }

    /**
     * A non-null `extra` (a local path or remote URL) counts as media even when both image and
     * video flags are false.
     */
    public static boolean hasMedia(ConversationMessage it) {
        return it.isImage || it.isVideo || it.extra != null;
    }

    /**
     * Only these four exact type strings count as events; the two notification types are checked
     * separately by `isParticipantNotification`.
     */
    public static boolean isChatEvent(ConversationMessage it) {
        return (it.type.equals("chat-name-change") ||
                it.type.equals("chat-participant-remove") ||
                it.type.equals("chat-participant-add") ||
                it.type.equals("chat-participant-leave"));
    }

    public static boolean isParticipantNotification(ConversationMessage it) {
        return (it.type.equals("chat-participant-remove-notification")
                || it.type.equals("chat-participant-add-notification"));
    }

    /**
     * Decides whether a message is ours: by uid when one is present, otherwise by matching the
     * sender number against stored filter prefixes.
     */
    public static boolean isFromSelf(ConversationMessage it) {
        // A non-empty uid decides on its own with a case-insensitive comparison to the session
        // AOR, and the number is then not consulted.
        if (it.fromUid != null && !it.fromUid.equals("")) {
            return it.fromUid.equalsIgnoreCase(UserSession.getAor());
        }

        // With no uid, the sender number must equal some filter's `prefix` exactly; a null or
        // empty history list means the message is treated as received.
        ArrayList<DirectoryFilter> filters = DirectoryFilter.history;
        if (filters != null && !filters.isEmpty()) {
            Iterator iterator = filters.iterator();
            while (iterator.hasNext()) {
                if (((DirectoryFilter) iterator.next()).prefix.equals(it.fromNum)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Puts `number` on the clipboard with `contact` as the clip label, vibrates, then shows a
     * confirmation snackbar. Nothing happens when the adapter has no activity.
     */
    public static void copyToClipboard(ChatAdapter chatAdapter, String contact, String number) {
        Activity activity = chatAdapter.activity;
        if (activity != null) {
            ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(contact, number));
            AppPrefsUtils.vibrateForEvent(2, activity);

            String message = activity.getString(R.string.general_number_copied_to_clipboard);
            // The main activity shows the snackbar when it exists; otherwise the bubble activity
            // does, and if neither exists the copy still happens but no message is shown.
            if (LinphoneActivity.isInstantiated()) {
                LinphoneActivity mainActivity = LinphoneActivity.instance;
                mainActivity.showSnackbar(-1, message);
            } else {
                ChatAndSmsDetailsBubbleActivity bubbleActivity = ChatAndSmsDetailsBubbleActivity.instance;
                if (bubbleActivity != null) {
                    bubbleActivity.showSnackbar(message);
                }
            }
        }
    }

    /**
     * Resolves a display name by trying contact lookups in order and falling back to a formatted
     * raw value. A null uid returns an empty string at once.
     */
    public static String resolveDisplayName(Context context, String uid, String number) {
        if (uid == null) {
            return "";
        }

        // Only the user part before '@' is used as the lookup key; a uid without '@' is used
        // whole.
        String from = uid;
        if (from.contains("@")) {
            from = from.substring(0, from.indexOf("@"));
        }

        // Lookup order is uid user part, then full number, then number minus its first character,
        // so a number with a leading plus sign is retried without it. Both number lookups are
        // skipped for an empty number.
        if (ContactUtility.findContact(from) != null) {
            return ContactUtility.findContact(from).getFormattedName(context);
        } else if (number.length() > 0 && ContactUtility.findContact(number) != null) {
            return ContactUtility.findContact(number).getFormattedName(context);
        } else if (number.length() > 0 && ContactUtility.findContact(number.substring(1)) != null) {
            return ContactUtility.findContact(number.substring(1)).getFormattedName(context);
        } else {
            // With no contact match, an empty user part falls back to formatting the number;
            // otherwise the user part itself is formatted.
            return from.equals("") ? PhoneFormatter.format(number) : PhoneFormatter.format(from);
        }
    }

    /**
     * Reports whether the message at `position` comes from someone other than the previous
     * message's sender. The first row returns false, as does any row whose previous message is an
     * event or participant notification.
     */
    public boolean isSenderChanged(int position, String fromUid, String fromNum) {
        if (position == 0) {
            return false;
        }

        // Callers pass the fields of `messages.get(position)`, so the comparison is always against
        // the row directly above.
        ConversationMessage previousMessage = (ConversationMessage) this.messages.get(position - 1);

        if (!isParticipantNotification(previousMessage) && !isChatEvent(previousMessage)) {
            // With no uid, senders are compared by number; with a uid, by exact, case-sensitive
            // uid equality.
            if (fromUid == null || fromUid.equals("")) {
                return !fromNum.equals(previousMessage.fromNum);
            }

            return !fromUid.equals(previousMessage.fromUid);
        }

        return false;
    }

    /**
     * Despite the name, returns true when the next message's timestamp is less than 60 seconds
     * after this one's, for example 45 seconds apart gives 45000 < 60000 and true. The last row,
     * or any unparsable timestamp, gives false.
     */
    public boolean isLastOfMinute(int position) {
        ArrayList<ConversationMessage> list = this.messages;

        if (position == list.size() - 1) {
            return false;
        }

        // Timestamps are parsed as "yyyy-MM-dd HH:mm:ss" in GMT; a new formatter is built on each
        // call.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone timeZone = TimeZone.getTimeZone("GMT");
        dateFormat.setTimeZone(timeZone);

        String nextTimestamp = ((ConversationMessage) list.get(position + 1)).timestamp;
        String currentTimestamp = ((ConversationMessage) list.get(position)).timestamp;

        try {
            Date nextDate = dateFormat.parse(nextTimestamp);
            Date currentDate = dateFormat.parse(currentTimestamp);
            // The difference is next minus current, so a next message with an earlier timestamp
            // gives a negative value and also returns true.
            return (nextDate.getTime() - currentDate.getTime()) < 60000;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Appends one message, fills both flag maps for its index only, then triggers a full redraw
     * and tells the change listener. Earlier positions are not recomputed.
     */
    public void addMessage(ConversationMessage conversationMessage) {
        // Marks a fresh arrival so binding can detect it; binding the last position clears it
        // again.
        newMessageArrived = true;
        this.messages.add(conversationMessage);
        this.notifyItemRangeInserted(this.messages.size() + 1, 1);

        int size = this.messages.size();

        // The flag maps are filled after the insertion notice; the following
        // `notifyDataSetChanged` rebinds every row, so the new flags are read on that pass.
        showSenderFlags.put(size - 1, this.showSenderName(size - 1, this.messages.get(size - 1).fromUid, this.messages.get(size - 1).fromNum));
        // The time flag here depends only on a sender change, not on the one-minute gap check used
        // by the constructor.
        showTimeFlags.put(size - 1, this.isSenderChanged(size - 1, this.messages.get(size - 1).fromUid, this.messages.get(size - 1).fromNum));
        this.notifyDataSetChanged();

        if (this.changeListener != null) {
            this.changeListener.refresh();
        }
    }

    /**
     * Inserts a message at the top, which shifts every existing index by one, so both
     * position-keyed flag maps are rebuilt from scratch.
     */
    public void prependMessage(ConversationMessage message) {
        newMessageArrived = false;
        messages.add(0, message);
        notifyItemRangeInserted(0, 1);

        showSenderFlags.clear();
        showTimeFlags.clear();

        for (int i = 0; i < messages.size(); i++) {
            showSenderFlags.put(i, showSenderName(i, messages.get(i).fromUid, messages.get(i).fromNum));
            showTimeFlags.put(i, isSenderChanged(i, messages.get(i).fromUid, messages.get(i).fromNum));
        }
    }

    /**
     * The count is read before clearing so the removal notice covers all former rows; every
     * per-message and per-position map is emptied too.
     */
    public void clearMessages() {
        int count = messages.size();
        messages.clear();
        showTimeFlags.clear();
        showSenderFlags.clear();
        loadedFlags.clear();
        checkedMessages.clear();
        notifyItemRangeRemoved(0, count);
    }

    /**
     * The index has to be taken before removal, because afterwards `indexOf` would give -1. The
     * flag maps are left unchanged.
     */
    public void removeMessage(ConversationMessage conversationMessage) {
        int position = messages.indexOf(conversationMessage);
        messages.remove(conversationMessage);
        notifyItemRemoved(position);
    }

    /**
     * Replaces the contents of the adapter's existing list, which is the list handed to the
     * constructor, and rebuilds the flag maps.
     */
    public void setMessages(ArrayList<ConversationMessage> messages, boolean animate) {
        int previousLength = this.messages.size();
        // Because the list is cleared before `addAll`, passing the adapter's own list leaves it
        // empty.
        this.messages.clear();
        this.messages.addAll(messages);

        // With `animate` false no change notice is sent here, so the caller has to notify the
        // RecyclerView itself.
        if (animate) {
            notifyItemRangeRemoved(0, previousLength);
            notifyItemRangeInserted(0, messages.size());
        }

        showSenderFlags.clear();
        showTimeFlags.clear();

        for (int i = 0; i < this.messages.size(); i++) {
            showSenderFlags.put(i, showSenderName(i, this.messages.get(i).fromUid, this.messages.get(i).fromNum));
            showTimeFlags.put(i, isSenderChanged(i, this.messages.get(i).fromUid, this.messages.get(i).fromNum));
        }
    }

    /**
     * Sets the checked state for every message whose media URI equals `uri`, so duplicates are all
     * updated. A null `uri` changes nothing, and a message without a media URI is never matched.
     */
    public void updateMediaSelection(boolean checked, Uri uri) {
        if (uri == null) {
            return;
        }

        for (ConversationMessage message : messages) {
            if (message.mediaUri != null && message.mediaUri.equals(uri)) {
                checkedMessages.put(message, checked);
            }
        }
    }

    /**
     * Decides whether a row shows its time line: the last row does; otherwise a row shows it when
     * the next message is a minute or more later, or when the sender changes between this row and
     * the next.
     */
    public boolean showTimestamp(int position) {
        // Early return for invalid cases
        if (messages == null || messages.isEmpty() || position >= messages.size()) {
            return false;
        }

        // Last item should always show timestamp
        if (position == messages.size() - 1) {
            return true;
        }

        // Only the row after this one matters here, which is why the last row returns early above.
        ConversationMessage next = messages.get(position + 1);

        if (hasMedia(next) != hasMedia(next)) {
            return true;
        }

        // Show timestamp if not on same minute
        if (!isLastOfMinute(position)) {
            return true;
        }

        // Show timestamp if sender has changed
        String currentUid = messages.get(position).fromUid;
        String currentNum = messages.get(position).fromNum;
        String nextUid = messages.get(position + 1).fromUid;
        String nextNum = messages.get(position + 1).fromNum;

        // A non-empty uid compares uids; otherwise numbers are compared, including when the next
        // message has a uid and this one does not.
        if (currentUid != null && !currentUid.equals("")) {
            return !currentUid.equals(nextUid);
        }

        return !currentNum.equals(nextNum);
    }

    /**
     * Decides whether a received row shows its avatar block. The first row, a row after one of our
     * own messages, and a row after an event or notification all return true; otherwise it is true
     * only when the sender differs from the previous row.
     */
    public boolean showSenderName(int position, String fromUid, String fromNum) {
        if (position == 0) {
            return true;
        }

        ConversationMessage previousMessage = messages.get(position - 1);

        // A previous uid containing the subscriber user marks our own message, so the next
        // received row starts a new avatar group.
        if (previousMessage.fromUid != null && previousMessage.fromUid.contains(UserSession.getSubscriberUser())) {
            return true;
        }

        if (isParticipantNotification(previousMessage) || isChatEvent(previousMessage)) {
            return true;
        }

        // Senders are matched by uid when this message has one, and by number otherwise.
        if (fromUid != null && !fromUid.equals("")) {
            return !fromUid.equals(previousMessage.fromUid);
        } else {
            return !fromNum.equals(previousMessage.fromNum);
        }
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * Picks the view type from media presence, direction and event status, and logs which branch
     * matched.
     */
    @Override
    public int getItemViewType(int position) {
        ConversationMessage item = messages.get(position);

        // A null entry is mapped to the event layout.
        if (item == null) {
            return EVENT;
        }

        // Text-only rows: ours give `BUBBLE_OUT`, others give `BUBBLE_IN`; events and participant
        // notifications skip both branches.
        if (!hasMedia(item) && isFromSelf(item) && !isChatEvent(item) && !isParticipantNotification(item)) {
            AppUtils.logDebugDetail("getItemViewType", "0");
            return BUBBLE_OUT;
        }

        if (!hasMedia(item) && !isFromSelf(item) && !isChatEvent(item) && !isParticipantNotification(item)) {
            AppUtils.logDebugDetail("getItemViewType", "1");
            return BUBBLE_IN;
        }

        // Any message with media goes to a gallery type by direction, even if its type string is
        // an event type.
        if (hasMedia(item) && isFromSelf(item)) {
            AppUtils.logDebugDetail("getItemViewType", "2");
            return GALLERY_OUT;
        }

        if (hasMedia(item) && !isFromSelf(item)) {
            AppUtils.logDebugDetail("getItemViewType", "4");
            return GALLERY_IN;
        }

        // Reached only by messages without media that are chat events or participant
        // notifications; `onCreateViewHolder` sends this value to its default case.
        return 4;
    }

    /**
     * Inflates the layout for each view type and stores its child views in the matching holder, so
     * binding can reach them without further lookups.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        // Received text uses `CallViewHolder`, sent media `AttachmentViewHolder`, received media
        // `ContactViewHolder3`, sent text `ConversationViewHolder`, and every other code (`EVENT`,
        // 4) gets the event layout with `TextViewHolder`.
        switch (viewType) {
            case BUBBLE_IN:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_bubble_guest, parent, false);
                viewHolder = new CallViewHolder(view);
                ((CallViewHolder) viewHolder).titleText = view.findViewById(R.id.title);
                ((CallViewHolder) viewHolder).subtitleText = view.findViewById(R.id.subtitle);
                ((CallViewHolder) viewHolder).photoOne = view.findViewById(R.id.contact_avatar);
                ((CallViewHolder) viewHolder).callRow = view.findViewById(R.id.rel_text_photo);
                ((CallViewHolder) viewHolder).messageRow = view.findViewById(R.id.rel_photo_box);
                ((CallViewHolder) viewHolder).voicemailRow = view.findViewById(R.id.rel_photo_voicemail);
                ((CallViewHolder) viewHolder).timeText = view.findViewById(2131362137);
                ((CallViewHolder) viewHolder).photoTwo = view.findViewById(R.id.status);
                ((CallViewHolder) viewHolder).photoThree = view.findViewById(R.id.callStatusImage);
                ((CallViewHolder) viewHolder).callButton = view.findViewById(R.id.interaction_call);
                ((CallViewHolder) viewHolder).messageButton = view.findViewById(R.id.interaction_message);
                return viewHolder;

            case GALLERY_OUT:
                view = LayoutInflater.from(parent.getContext()).inflate(2131558653, parent, false);
                viewHolder = new AttachmentViewHolder(view);
                ((AttachmentViewHolder) viewHolder).thumbnail = view.findViewById(2131362142);
                ((AttachmentViewHolder) viewHolder).captionText = view.findViewById(2131363258);
                ((AttachmentViewHolder) viewHolder).playIcon = view.findViewById(2131363100);
                ((AttachmentViewHolder) viewHolder).progressBar = view.findViewById(R.id.progress);
                return viewHolder;

            case GALLERY_IN:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_gallery_guest, parent, false);
                viewHolder = new ContactViewHolder3(view);
                ((ContactViewHolder3) viewHolder).statusIcon = view.findViewById(2131362142);
                ((ContactViewHolder3) viewHolder).avatar = view.findViewById(2131362557);
                ((ContactViewHolder3) viewHolder).nameText = view.findViewById(2131363258);
                ((ContactViewHolder3) viewHolder).callIcon = view.findViewById(2131363100);
                ((ContactViewHolder3) viewHolder).root = view.findViewById(2131363168);
                ((ContactViewHolder3) viewHolder).actionContainer = view.findViewById(R.id.interaction_container);
                ((ContactViewHolder3) viewHolder).numberText = view.findViewById(2131362137);
                ((ContactViewHolder3) viewHolder).videoIcon = view.findViewById(R.id.interaction_call);
                ((ContactViewHolder3) viewHolder).favoriteIcon = view.findViewById(R.id.interaction_message);
                ((ContactViewHolder3) viewHolder).avatarLeft = view.findViewById(R.id.status);
                ((ContactViewHolder3) viewHolder).avatarRight = view.findViewById(R.id.callStatusImage);
                return viewHolder;

            case BUBBLE_OUT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_bubble_host, parent, false);
                viewHolder = new ConversationViewHolder(view);
                ((ConversationViewHolder) viewHolder).primaryText = view.findViewById(R.id.title);
                ((ConversationViewHolder) viewHolder).secondaryText = view.findViewById(R.id.subtitle);
                ((ConversationViewHolder) viewHolder).container = view.findViewById(R.id.bubble_box);
                return viewHolder;

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_item_event, parent, false);
                viewHolder = new TextViewHolder(view);
                ((TextViewHolder) viewHolder).label = view.findViewById(R.id.event);
                return viewHolder;
        }
    }

    /**
     * Fills a recycled holder for one position. Every branch sets both states of a visibility or
     * style it touches, because the holder may still show another message's data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        AppUtils.logDebugDetail("onBindViewHolder", String.valueOf(true));
        // The local copy of the list reference is only used to read the size when resetting
        // `newMessageArrived`.
        ArrayList<ConversationMessage> messages = this.messages;

        ConversationMessage message = messages.get(position);
        int viewType = getItemViewType(position);
        Context context = this.activity;

        // Sent text is handled in the final else branch; the other types are told apart by calling
        // `getItemViewType` again.
        if (viewType != BUBBLE_OUT) {

            if (getItemViewType(position) == BUBBLE_IN) {
                AppUtils.logDebugDetail("Message Received Debug",
                        "Timestamp: " + message.timestamp + ",\n" +
                                "Type: " + message.type + ",\n" +
                                "Text: " + message.text + ",\n" +
                                "From UID: " + message.fromUid + ",\n" +
                                "From number: " + message.fromNum + ",\n" +
                                "Session ID: " + message.sessionId + ",\n" +
                                "Message ID: " + message.id + ",\n" +
                                "Participants: " + (message.participants == null ? "empty" : message.participants.toString()) + ",\n" +
                                "Smsani: " + message.smsAni);

                // Avatar URL comes from a contains-match on the full uid, while the contact used
                // for presence and initials is looked up separately below by user part or number.
                Contact remoteContact = ServerContact.findByContains(message.fromUid);
                String avatarPath = remoteContact == null ? "" : remoteContact.getAvatarUrl();
                AppUtils.logDebugDetail("Message received", message.text.toCharArray().toString());

                // The contact key is the uid before '@', or the sender number when the uid is null
                // or empty.
                String isolatedContact = message.fromUid;
                if (isolatedContact != null && isolatedContact.contains("@")) {
                    isolatedContact = isolatedContact.substring(0, isolatedContact.indexOf("@"));
                }

                if (isolatedContact == null || isolatedContact.equals("")) {
                    isolatedContact = message.fromNum;
                }

                Contact senderContact = ContactUtility.findContact(isolatedContact);
                // Presence markers are shown only for server contacts whose `sortOrder` is not -1;
                // any other contact hides all four controls.
                if (senderContact instanceof ServerContact && ((ServerContact) senderContact).sortOrder != -1) {

                    CallViewHolder callViewHolder = (CallViewHolder) viewHolder;
                    callViewHolder.messageButton.setVisibility(View.VISIBLE);
                    callViewHolder.photoThree.setVisibility(View.VISIBLE);

                    // The contact's own visibility check decides whether the call button and the
                    // first status image appear.
                    if (senderContact.isVisible(context)) {
                        callViewHolder.photoTwo.setVisibility(View.VISIBLE);
                        callViewHolder.callButton.setVisibility(View.VISIBLE);
                    } else {
                        callViewHolder.photoTwo.setVisibility(View.GONE);
                        callViewHolder.callButton.setVisibility(View.GONE);
                    }

                    // `sortOrder` 0, 1 and 2 each select a solid status colour; any other value
                    // leaves whatever drawable the recycled view already had.
                    int presence = ((ServerContact) senderContact).sortOrder;
                    if (presence != 0) {
                        if (presence != 1) {
                            if (presence == 2) {
                                callViewHolder.photoThree.setImageDrawable(new ColorDrawable(0xffaa0000));
                            }
                        } else {
                            callViewHolder.photoThree.setImageDrawable(new ColorDrawable(0xff999999));
                        }
                    } else {
                        callViewHolder.photoThree.setImageDrawable(new ColorDrawable(0xff00aa00));
                    }
                } else {
                    CallViewHolder callViewHolder = (CallViewHolder) viewHolder;
                    callViewHolder.callButton.setVisibility(View.GONE);
                    callViewHolder.photoTwo.setVisibility(View.GONE);
                    callViewHolder.photoThree.setVisibility(View.GONE);
                    callViewHolder.messageButton.setVisibility(View.GONE);
                }
                // Text is trimmed and linkified; the movement method makes the link spans
                // clickable. A failure is printed and leaves the previous text in place.
                try {
                    ((CallViewHolder) viewHolder).titleText.setText(linkifyText(message.text.trim()));
                    ((CallViewHolder) viewHolder).titleText.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String timestamp = message.timestamp;
                String fromUid = message.fromUid;
                String fromNum = message.fromNum;

                // In group mode the time line starts with the sender's bold name, HTML-escaped so
                // markup in a name shows as plain text, then a middle dot and the formatted time.
                if (showTimestamp(position)) {
                    ((CallViewHolder) viewHolder).subtitleText.setVisibility(View.VISIBLE);

                    if (this.showNamesInGroup) {
                        Spanned fromHtml = Html.fromHtml("<b>" + Html.escapeHtml(String.valueOf(resolveDisplayName(context, fromUid, fromNum))) + "</b>" + " \u00B7 " + ContactUtility.formatTime(context, timestamp));
                        ((CallViewHolder) viewHolder).subtitleText.setText(fromHtml);
                    } else {
                        String formatTime = ContactUtility.formatTime(context, timestamp);
                        ((CallViewHolder) viewHolder).subtitleText.setText(formatTime);
                    }
                } else {
                    ((CallViewHolder) viewHolder).subtitleText.setVisibility(View.GONE);
                }

                ((CallViewHolder) viewHolder).photoOne.setOnClickListener(new ContactClickListener(this, senderContact, 1));

                // `Boolean.TRUE.equals` treats a missing map entry as false, so a position without
                // a flag gets the small padding.
                if (Boolean.TRUE.equals(showTimeFlags.get(position))) {
                    ((CallViewHolder) viewHolder).callRow.setPaddingRelative(0, 100, 0, 0);
                } else {
                    ((CallViewHolder) viewHolder).callRow.setPaddingRelative(0, 6, 0, 0);
                }

                // The first row of a sender group shows the avatar block and uses one bubble
                // background; later rows hide the block as INVISIBLE, keeping its space so bubbles
                // stay aligned.
                if (Boolean.TRUE.equals(showSenderFlags.get(position))) {
                    ((CallViewHolder) viewHolder).messageRow.setVisibility(View.VISIBLE);
                    ((CallViewHolder) viewHolder).voicemailRow.setBackground(ContextCompat.getDrawable(context, 2131230944));
                    ((CallViewHolder) viewHolder).titleText.setPadding((int) (((this.activity.getResources().getDisplayMetrics().densityDpi / 160.0f) * 12.0f)), 0, 0, 0);
                    // Avatar order: the remote image when a URL exists and the setting allows it
                    // (falling back to initials on load error), then an initials text, then the
                    // generic unknown image.
                    if (avatarPath != null && !avatarPath.equals("") && AppUtils.isGravitarEnabled(context)) {
                        ((CallViewHolder) viewHolder).timeText.setVisibility(View.GONE);
                        ImageLoadRequest imageLoadRequest = new ImageLoadRequest(context);
                        imageLoadRequest.path = avatarPath;
                        String initials = senderContact != null ? senderContact.getInitials(context) : "";
                        imageLoadRequest.errorImage = new ThumbnailCallback(initials, viewHolder, 1);
                        imageLoadRequest.target = ((CallViewHolder) viewHolder).photoOne;
                        AppUtils.loadImage(imageLoadRequest);
                    } else if (senderContact != null && senderContact.getInitials(context) != null && !senderContact.getInitials(context).equals("")) {
                        ((CallViewHolder) viewHolder).timeText.setVisibility(View.VISIBLE);
                        ((CallViewHolder) viewHolder).timeText.setText(senderContact.getInitials(context));
                    } else {
                        ((CallViewHolder) viewHolder).timeText.setVisibility(View.GONE);
                        ((CallViewHolder) viewHolder).photoOne.setImageResource(R.drawable.unknown_contact);
                    }
                } else {
                    ((CallViewHolder) viewHolder).voicemailRow.setBackground(ContextCompat.getDrawable(context, 2131230947));

                    ((CallViewHolder) viewHolder).messageRow.setVisibility(View.INVISIBLE);
                    ((CallViewHolder) viewHolder).titleText.setPadding((int) (((this.activity.getResources().getDisplayMetrics().densityDpi / 160.0f) * 12.0f)), 0, 0, 0);
                }

                // Binding the last row consumes the new-message flag raised by `addMessage`.
                if (position == messages.size() - 1 && newMessageArrived) {
                    newMessageArrived = false;
                }
                ((CallViewHolder) viewHolder).voicemailRow.setOnLongClickListener(new ItemLongClickListener(this, message, 2));
                ((CallViewHolder) viewHolder).titleText.setOnLongClickListener(new ItemLongClickListener(this, message, 3));
            } else if (getItemViewType(position) == GALLERY_OUT) {

                // Loaded state is stored once per message id, so later rebinds keep the first
                // value even if the message's flags change.
                if (!this.loadedFlags.containsKey(message.id)) {
                    this.loadedFlags.put(message.id, message.isImage || message.isGif);
                }

                // Checked state is seeded once from `flagged`; afterwards only
                // `updateMediaSelection` or `clearMessages` change it.
                if (!this.checkedMessages.containsKey(message)) {
                    this.checkedMessages.put(message, message.flagged);
                }

                ((AttachmentViewHolder) viewHolder).loaded = this.loadedFlags.get(message.id);
                ((AttachmentViewHolder) viewHolder).thumbnail.setOutlineProvider(new RoundOutlineProvider(1, this));
                ((AttachmentViewHolder) viewHolder).thumbnail.setClipToOutline(true);

                // The map entry is unboxed directly, which is why it is seeded just above.
                if (this.checkedMessages.get(message)) {
                    ((AttachmentViewHolder) viewHolder).progressBar.setVisibility(View.VISIBLE);
                    ((AttachmentViewHolder) viewHolder).thumbnail.setColorFilter(0x7f000000, PorterDuff.Mode.DARKEN);
                } else {
                    ((AttachmentViewHolder) viewHolder).progressBar.setVisibility(View.INVISIBLE);
                    ((AttachmentViewHolder) viewHolder).thumbnail.setColorFilter(null);
                }

                // Read from the view as it is now; before the first layout pass both sizes are 0.
                // They are passed as the load size override.
                int width = ((AttachmentViewHolder) viewHolder).thumbnail.getWidth();
                int height = ((AttachmentViewHolder) viewHolder).thumbnail.getHeight();

                AppUtils.logDebugDetail("Media Sent isPhoto", "Position: " + position + ", " + (message.isImage || message.isGif));
                // Images hide the play icon and load with a `LastItemCallback` for errors;
                // everything else keeps a dark overlay and shows the play icon.
                if (message.isImage) {
                    AppUtils.logDebugDetail("Is downloaded", String.valueOf(message.extra).contains("http") + "");

                    ((AttachmentViewHolder) viewHolder).playIcon.setVisibility(View.INVISIBLE);

                    // An unchecked image whose URI is not held by the `ObjectHolder` gets no
                    // overlay.
                    if (!this.checkedMessages.get(message) && !ObjectHolder.getInstance().containsUri(message.mediaUri)) {
                        ((AttachmentViewHolder) viewHolder).thumbnail.setColorFilter(null);
                    }

                    ImageLoadRequest imageLoadRequest = new ImageLoadRequest(context);
                    imageLoadRequest.errorImage = new LastItemCallback(this, position, 1);
                    imageLoadRequest.transformation = new RequestOptions().override(width, height);
                    imageLoadRequest.target = ((AttachmentViewHolder) viewHolder).thumbnail;
                    // A local media URI is preferred; otherwise `extra` is used, which may be a
                    // remote URL or a local path.
                    if (message.mediaUri != null) {
                        imageLoadRequest.uri = message.mediaUri;
                    } else {
                        imageLoadRequest.path = message.extra;
                    }
                    AppUtils.loadImage(imageLoadRequest);
                } else {
                    ((AttachmentViewHolder) viewHolder).thumbnail.setColorFilter(0x7f000000, PorterDuff.Mode.DARKEN);
                    ((AttachmentViewHolder) viewHolder).playIcon.setVisibility(View.VISIBLE);

                    ImageLoadRequest imageLoadRequest = new ImageLoadRequest(context);
                    imageLoadRequest.transformation = new RequestOptions().override(width, height);
                    imageLoadRequest.target = ((AttachmentViewHolder) viewHolder).thumbnail;
                    if (message.mediaUri != null) {
                        imageLoadRequest.uri = message.mediaUri;
                    } else {
                        imageLoadRequest.path = message.extra;
                    }
                    AppUtils.loadImage(imageLoadRequest);
                }

                AppUtils.logDebugDetail("Message URL", message.extra);
                // A remote `extra` starts a background download named from the timestamp and
                // subtype, then `extra` is rewritten to that local path, so later binds treat the
                // message as local and do not start another download.
                boolean isRemote = message.extra != null && message.extra.contains("https://");
                String timestamp = message.timestamp;

                if (isRemote) {

                    LinphoneActivity.executor.submit(new MediaDownloadTask(this, message.extra, timestamp, message.mimeSubtype, 3));
                    ((AttachmentViewHolder) viewHolder).thumbnail.setClickable(true);
                    // The load request above has already been built from the remote URL for this
                    // bind; only later binds use the local path.
                    message.extra = getMediaPath(timestamp, message.mimeSubtype);
                } else {
                    ((AttachmentViewHolder) viewHolder).thumbnail.setClickable(true);
                }

                // Unchecked media shows the plain time; checked media shows upload status taken
                // from the `ObjectHolder`.
                if (showTimestamp(position)) {
                    ((AttachmentViewHolder) viewHolder).captionText.setVisibility(View.VISIBLE);
                    if (!this.checkedMessages.get(message)) {
                        ((AttachmentViewHolder) viewHolder).captionText.setTextColor(ContextCompat.getColor(context, R.color.text_timestamp_incoming));

                        ((AttachmentViewHolder) viewHolder).captionText.setText(ContactUtility.formatTime(context, timestamp));
                    } else {
                        // `secondary` is read under the holder's lock; a URI found there shows the
                        // uploaded label.
                        ObjectHolder objectHolder = ObjectHolder.getInstance();
                        boolean uploaded;
                        synchronized (objectHolder) {
                            uploaded = ((ArrayList) objectHolder.secondary).contains(message.mediaUri);
                        }
                        // Not uploaded and not held shows the uploading label; held but not
                        // uploaded shows a different string in another colour and hides the
                        // progress bar.
                        if (uploaded) {
                            ((AttachmentViewHolder) viewHolder).captionText.setTextColor(ContextCompat.getColor(context, R.color.text_timestamp_incoming));
                            ((AttachmentViewHolder) viewHolder).captionText.setText(context.getString(R.string.general_uploaded));
                        } else if (!ObjectHolder.getInstance().containsUri(message.mediaUri)) {
                            ((AttachmentViewHolder) viewHolder).captionText.setTextColor(ContextCompat.getColor(context, R.color.text_timestamp_incoming));
                            ((AttachmentViewHolder) viewHolder).captionText.setText(context.getString(R.string.general_uploading));
                        } else {
                            ((AttachmentViewHolder) viewHolder).captionText.setTextColor(ContextCompat.getColor(context, R.color.text_tertiary));
                            ((AttachmentViewHolder) viewHolder).captionText.setText(context.getString(R.string.contact_edit_number_label));
                            ((AttachmentViewHolder) viewHolder).progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    ((AttachmentViewHolder) viewHolder).captionText.setVisibility(View.GONE);
                }

                // The URI is set only when the holder has none, so a recycled holder keeps the URI
                // of the first message it showed.
                if (((AttachmentViewHolder) viewHolder).fileUri == null) {
                    ((AttachmentViewHolder) viewHolder).fileUri = message.mediaUri;
                }

                ((AttachmentViewHolder) viewHolder).thumbnail.setOnClickListener(new MediaClickListener(this, message, 1));
            } else if (getItemViewType(position) == GALLERY_IN) {
                // Received media repeats the avatar and presence logic of received text, using the
                // `ContactViewHolder3` fields.
                Contact fromContact = ServerContact.findByContains(message.fromUid);
                String avatarUrl = fromContact == null ? "" : fromContact.getAvatarUrl();

                String senderId = message.fromUid;
                if (senderId != null && senderId.contains("@")) {
                    senderId = senderId.substring(0, senderId.indexOf("@"));
                }

                String fromNumber = message.fromNum;
                if (senderId == null || senderId.equals("")) {
                    senderId = fromNumber;
                }

                // Contact key is the uid before '@', or the sender number when that is null or
                // empty.
                Contact senderContact = ContactUtility.findContact(senderId);
                // Same presence rules as received text: server contacts with `sortOrder` not -1
                // show markers, and 0, 1 and 2 pick the colour.
                if (senderContact instanceof ServerContact && ((ServerContact) senderContact).sortOrder != -1) {

                    ((ContactViewHolder3) viewHolder).favoriteIcon.setVisibility(View.VISIBLE);
                    ((ContactViewHolder3) viewHolder).avatarRight.setVisibility(View.VISIBLE);

                    if (senderContact.isVisible(context)) {
                        ((ContactViewHolder3) viewHolder).avatarLeft.setVisibility(View.VISIBLE);
                        ((ContactViewHolder3) viewHolder).videoIcon.setVisibility(View.VISIBLE);
                    } else {
                        ((ContactViewHolder3) viewHolder).avatarLeft.setVisibility(View.GONE);
                        ((ContactViewHolder3) viewHolder).videoIcon.setVisibility(View.GONE);
                    }

                    int presence = ((ServerContact) senderContact).sortOrder;
                    if (presence != 0) {
                        if (presence != 1) {
                            if (presence == 2) {
                                ((ContactViewHolder3) viewHolder).avatarRight.setImageDrawable(new ColorDrawable(0xffaa0000));
                            }
                        } else {
                            ((ContactViewHolder3) viewHolder).avatarRight.setImageDrawable(new ColorDrawable(0xff999999));
                        }
                    } else {
                        ((ContactViewHolder3) viewHolder).avatarRight.setImageDrawable(new ColorDrawable(0xff00aa00));
                    }
                } else {
                    ((ContactViewHolder3) viewHolder).videoIcon.setVisibility(View.GONE);
                    ((ContactViewHolder3) viewHolder).avatarLeft.setVisibility(View.GONE);
                    ((ContactViewHolder3) viewHolder).avatarRight.setVisibility(View.GONE);
                    ((ContactViewHolder3) viewHolder).favoriteIcon.setVisibility(View.GONE);
                }

                if (!this.loadedFlags.containsKey(message.id)) {
                    this.loadedFlags.put(message.id, message.isImage || message.isGif);
                }

                // Unboxed directly, so every position being bound must have an entry in
                // `showTimeFlags`, and likewise in `showSenderFlags` below.
                if (showTimeFlags.get(position)) {
                    ((ContactViewHolder3) viewHolder).actionContainer.setPaddingRelative(0, 100, 0, 0);
                } else {
                    ((ContactViewHolder3) viewHolder).actionContainer.setPaddingRelative(0, 6, 0, 0);
                }

                String fromUid = message.fromUid;
                String fromNum = message.fromNum;

                // The first row of a sender group shows the avatar block; later ones hide it as
                // INVISIBLE so thumbnails stay aligned.
                if (showSenderFlags.get(position)) {
                    ((ContactViewHolder3) viewHolder).root.setVisibility(View.VISIBLE);

                    // Avatar order matches received text: remote image with an initials fallback,
                    // then initials text, then the unknown contact image.
                    if (avatarUrl != null && !avatarUrl.equals("") && AppUtils.isGravitarEnabled(context)) {
                        ((ContactViewHolder3) viewHolder).numberText.setVisibility(View.GONE);
                        ImageLoadRequest imageLoadRequest = new ImageLoadRequest(context);
                        imageLoadRequest.path = avatarUrl;
                        String initials = senderContact != null ? senderContact.getInitials(context) : "";
                        imageLoadRequest.errorImage = new ThumbnailCallback(initials, viewHolder, 0);
                        imageLoadRequest.target = ((ContactViewHolder3) viewHolder).avatar;
                        AppUtils.loadImage(imageLoadRequest);
                    } else if (senderContact != null && senderContact.getInitials(context) != null && !senderContact.getInitials(context).equals("")) {
                        ((ContactViewHolder3) viewHolder).numberText.setVisibility(View.VISIBLE);
                        ((ContactViewHolder3) viewHolder).numberText.setText(senderContact.getInitials(context));
                    } else {
                        ((ContactViewHolder3) viewHolder).numberText.setVisibility(View.GONE);
                        ((ContactViewHolder3) viewHolder).avatar.setImageResource(R.drawable.unknown_contact);
                    }
                } else {
                    ((ContactViewHolder3) viewHolder).root.setVisibility(View.INVISIBLE);
                }

                ((ContactViewHolder3) viewHolder).statusIcon.setOutlineProvider(new RoundOutlineProvider(0, this));
                ((ContactViewHolder3) viewHolder).statusIcon.setClipToOutline(true);

                // Sizes are read after the outline is set but before loading; they are 0 if the
                // view has not been laid out yet.
                int width = ((ContactViewHolder3) viewHolder).statusIcon.getWidth();
                int height = ((ContactViewHolder3) viewHolder).statusIcon.getHeight();

                // Received media always loads from `extra`; images clear the overlay and get an
                // error callback, while other media stay darkened with the play icon.
                if (message.isImage) {
                    ((ContactViewHolder3) viewHolder).statusIcon.setColorFilter(null);
                    ((ContactViewHolder3) viewHolder).callIcon.setVisibility(View.INVISIBLE);

                    ImageLoadRequest imageLoadRequest = new ImageLoadRequest(context);
                    imageLoadRequest.path = message.extra;
                    imageLoadRequest.transformation = new RequestOptions().override(width, height);
                    imageLoadRequest.errorImage = new LastItemCallback(this, position, 0);
                    imageLoadRequest.target = ((ContactViewHolder3) viewHolder).statusIcon;
                    AppUtils.loadImage(imageLoadRequest);
                } else {
                    ((ContactViewHolder3) viewHolder).statusIcon.setColorFilter(0x7f000000, PorterDuff.Mode.DARKEN);
                    ((ContactViewHolder3) viewHolder).callIcon.setVisibility(View.VISIBLE);

                    ImageLoadRequest imageLoadRequest = new ImageLoadRequest(context);
                    imageLoadRequest.path = message.extra;
                    imageLoadRequest.transformation = new RequestOptions().override(width, height);
                    imageLoadRequest.target = ((ContactViewHolder3) viewHolder).statusIcon;
                    AppUtils.loadImage(imageLoadRequest);
                }

                // Time line rules match received text, including the escaped bold sender name in
                // group mode.
                String timestamp = message.timestamp;
                if (showTimestamp(position)) {
                    ((ContactViewHolder3) viewHolder).nameText.setVisibility(View.VISIBLE);

                    if (this.showNamesInGroup) {
                        ((ContactViewHolder3) viewHolder).nameText.setText(Html.fromHtml("<b>" + Html.escapeHtml(String.valueOf(resolveDisplayName(context, fromUid, fromNum))) + "</b>" + " \u00B7 " + ContactUtility.formatTime(context, timestamp)));
                    } else {
                        ((ContactViewHolder3) viewHolder).nameText.setText(ContactUtility.formatTime(context, timestamp));
                    }
                } else {
                    ((ContactViewHolder3) viewHolder).nameText.setVisibility(View.GONE);
                }

                ContactClickListener contactClickListener = new ContactClickListener(this, senderContact, 0);
                ((ContactViewHolder3) viewHolder).avatar.setOnClickListener(contactClickListener);

                MediaClickListener mediaClickListener = new MediaClickListener(this, message, 0);
                ((ContactViewHolder3) viewHolder).statusIcon.setOnClickListener(mediaClickListener);

                AppUtils.logDebugDetail("Message URL", message.extra);
                // Same download-then-rewrite step as sent media; the thumbnail was already
                // requested from the remote URL on this bind.
                if (message.extra != null && message.extra.contains("https://")) {

                    LinphoneActivity.executor.submit(new MediaDownloadTask(this, message.extra, timestamp, message.mimeSubtype, 3));
                    ((ContactViewHolder3) viewHolder).statusIcon.setClickable(true);
                    message.extra = getMediaPath(timestamp, message.mimeSubtype);
                } else {
                    ((ContactViewHolder3) viewHolder).statusIcon.setClickable(true);
                }


            } else if (!message.type.equals("chat-participant-remove-notification") && !message.type.equals("chat-participant-add-notification")) {
                // Event rows build a sentence from two names: the actor, from `fromUid`, and the
                // subject, parsed from `text`.
                String chatName = message.chatName;
                String senderUid = message.fromUid;
                if (senderUid.contains("@")) {
                    senderUid = senderUid.substring(0, senderUid.indexOf("@"));
                }
                Contact senderContact = ContactUtility.findContact(senderUid);
                String text = message.text;

                // The actor is the localized "you" string (or "You" without a context) when the
                // uid holds the subscriber user, otherwise the contact's first name; without a
                // contact the raw message text is used.
                String displayName = (senderContact != null) ? (senderUid.contains(UserSession.getSubscriberUser()) ? ((context != null) ? context.getResources().getString(R.string.name_of_user) : "You") : senderContact.getFirstName()) : text;

                // The subject is the text before '@', resolved to a contact name, retried without
                // its first character, or kept as is when no contact matches.
                String parsedText = text;
                AppUtils.logDebugDetail("Get name input", text);

                if (parsedText.contains("@")) parsedText = parsedText.substring(0, parsedText.indexOf("@"));

                if (ContactUtility.findContact(parsedText) != null) {
                    parsedText = ContactUtility.findContact(parsedText).getFormattedName(context);
                } else if (parsedText.length() > 0 && ContactUtility.findContact(parsedText.substring(1)) != null) {
                    parsedText = ContactUtility.findContact(parsedText.substring(1)).getFormattedName(context);
                } else {
                    AppUtils.logDebugDetail("Get name", "no contact");
                }
                // Every inserted value is HTML-escaped, so names and chat titles appear as literal
                // text inside the bold tags.
                String displayNameHtml = Html.escapeHtml(String.valueOf(displayName));
                String parsedTextHtml = Html.escapeHtml(String.valueOf(parsedText));
                String chatNameHtml = Html.escapeHtml(String.valueOf(chatName));
                Spanned spanned;
                String type = message.type;
                // Each event type picks its own sentence; the English fallbacks are used only when
                // the context is null.
                switch (type) {
                    case "chat-name-change":
                        spanned = Html.fromHtml("<b>" + displayNameHtml + "</b>" + ((context != null ? " " + context.getString(R.string.name_of_group_chat_name_changed_to_1) + " " : " named the group ")) + "<b>" + chatNameHtml + "</b>", 0);
                        break;
                    case "chat-participant-remove":
                        spanned = Html.fromHtml("<b>" + displayNameHtml + "</b>" + ((context != null) ? " " + context.getString(R.string.name_of_group_chat_removed_participant_2) + " " : " removed ") + "<b>" + parsedTextHtml + "</b>" + ((context != null) ? " " + context.getString(R.string.name_of_group_chat_removed_participant_3) : " from the group"), 0);
                        break;
                    case "chat-participant-add":
                        spanned = Html.fromHtml("<b>" + displayNameHtml + "</b>" + ((context != null) ? " " + context.getString(R.string.name_of_group_chat_added_participant_2) + " " : " added ") + "<b>" + parsedTextHtml + "</b>" + ((context != null) ? " " + context.getString(R.string.name_of_group_chat_added_participant_3) : " to the group"), 0);
                        break;
                    case "chat-participant-leave":
                        spanned = Html.fromHtml("<b>" + parsedTextHtml + "</b>" + ((context != null) ? " " + context.getString(R.string.name_of_group_chat_did_leave_1) : " has left the group"), 0);
                        break;
                    default:
                        // Types outside the four event cases produce an empty label.
                        spanned = Html.fromHtml("", 0);
                        break;
                }
                ((TextViewHolder) viewHolder).label.setText(spanned);
                // Consumes the new-message flag when the last row is an event.
                if (position == messages.size() - 1 && newMessageArrived) {
                    newMessageArrived = false;
                }
            } else {
                // Participant notification rows are only logged, so the event label keeps whatever
                // text the holder had.
                AppUtils.logDebugDetail("Unwanted empty message", "returned");
            }


        } else {

            // Sent text: linkified body, optional time line, styled bubble and two long-click
            // handlers.
            AppUtils.logDebugDetail("Message sent", message.text.toCharArray().toString());
            try {
                ((ConversationViewHolder) viewHolder).primaryText.setText(linkifyText(message.text.trim()));
                ((ConversationViewHolder) viewHolder).primaryText.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            // Sent rows never show a sender name, only the formatted time.
            if (showTimestamp(position)) {
                ((ConversationViewHolder) viewHolder).secondaryText.setVisibility(View.VISIBLE);

                ((ConversationViewHolder) viewHolder).secondaryText.setText(ContactUtility.formatTime(context, message.timestamp));
            } else {
                ((ConversationViewHolder) viewHolder).secondaryText.setVisibility(View.GONE);
            }

            if (position == messages.size() - 1 && newMessageArrived) {
                newMessageArrived = false;
            }

            // The outgoing style changes both the bubble background and the text colour; the
            // default style sets only the background.
            if (this.outgoingStyle) {
                ((ConversationViewHolder) viewHolder).container.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_square_corner_outgoing));
                int textColor = ContextCompat.getColor(context, R.color.messages_text);
                ((ConversationViewHolder) viewHolder).primaryText.setTextColor(textColor);
            } else {
                ((ConversationViewHolder) viewHolder).container.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_square_corner_default));
            }

            ((ConversationViewHolder) viewHolder).container.setOnLongClickListener(new ItemLongClickListener(this, message, 0));

            ((ConversationViewHolder) viewHolder).primaryText.setOnLongClickListener(new ItemLongClickListener(this, message, 1));

        }

    }

    /**
     * Turns each web URL found by the platform pattern into a clickable span over its position in
     * the text. Text without URLs is returned parsed as HTML, while text with URLs keeps its raw
     * characters.
     */
    public Spanned linkifyText(String text) {
        ArrayList urls = new ArrayList();
        // Every match is collected first, then spans are placed in a second pass.
        final Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        String[] emptyUrls = new String[urls.size()];
        String[] foundUrls = (String[]) urls.toArray(emptyUrls);
        if (foundUrls.length > 0) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
            for (int i = 0; i < foundUrls.length; i++) {
                // Each span starts at the first occurrence of that URL string, so a repeated URL
                // marks the same first range twice; a match starting at index 4 with length 11
                // spans 4 to 15.
                int indexOf = text.indexOf(foundUrls[i]);
                int length = foundUrls[i].length() + indexOf;
                spannableStringBuilder.setSpan(new LinkSpan(this, foundUrls[i]), indexOf, length, 33);
            }
            return spannableStringBuilder;
        }
        // With no URLs the text goes through the HTML parser, so tags in it are interpreted.
        return Html.fromHtml(text);
    }

    /**
     * Bounds-checked lookup: a null or empty list, or any index outside 0 to size-1, gives null
     * instead of throwing.
     */
    public ConversationMessage getMessage(int position) {
        ArrayList list = this.messages;
        if (list == null || list.isEmpty() || position < 0 || position >= list.size()) {
            return null;
        }
        return (ConversationMessage) list.get(position);
    }

    /**
     * Builds the local path a downloaded media file is expected at: the app's external Pictures
     * folder plus a fixed media subfolder, with the file named timestamp + "." + extension.
     */
    public String getMediaPath(String timestamp, String extension) {
        // The timestamp string is used as-is for the file name, so each message's timestamp and
        // subtype decide its path.
        File file = new File(this.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Sample Messenger/Media");
        File mediaFile = new File(file, timestamp + "." + extension);
        return mediaFile.getAbsolutePath();
    }
}
