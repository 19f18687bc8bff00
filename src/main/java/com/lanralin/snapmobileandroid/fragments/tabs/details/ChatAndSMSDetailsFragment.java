/*
 * The screen of one chat or SMS/MMS conversation inside the main activity. onCreate reads the
 * arguments into static conversation state (chatId, participants, contactNumber) and the size
 * limits from UserSession, onCreateView wires the list, buttons and media picker, and onResume
 * starts a load through ConversationMessageLoader whose pages come back through updateMessages and
 * appendMessage. Picked or captured media goes through handlePickedMedia, which adds a pending
 * placeholder row, then encodes images on the executor or compresses videos with FFmpeg before
 * submitMediaUpload hands the encoded data to a DeferredActionRunnable. Background tasks and
 * socket handlers reach the open screen through the static instance and the static fields, which
 * hold whichever conversation was opened last.
 */
package com.lanralin.snapmobileandroid.fragments.tabs.details;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.fragments.AddParticipantsFragment;
import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.objects.ListenerTag;
import com.lanralin.snapmobileandroid.objects.MediaAttachment;
import com.lanralin.snapmobileandroid.objects.ObjectHolder;
import com.lanralin.snapmobileandroid.objects.Refreshable;
import com.lanralin.snapmobileandroid.objects.UriListener;
import com.lanralin.snapmobileandroid.objects.WeakDrawableSpan;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.uicomponents.RichContentEditText;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import app.adapters.MediaGridAdapter;
import app.adapters.SelectionListener;
import app.adapters.ChatAdapter;
import app.callhistory.Contact;
import app.callhistory.DirectoryFilter;
import app.callhistory.MediaItemKey;
import app.callhistory.UserSession;
import app.chat.ChatActionClickListener;
import app.chat.ChatAndSmsActionListener;
import app.chat.ChatAndSmsTask;
import app.chat.ChatListObserver;
import app.chat.DialogButtonListener;
import app.chat.ImageEncodeTask;
import app.chat.tasks.ActivityActionRunnable;
import app.chat.tasks.ChatTaskRunner;
import app.chat.tasks.ClickDispatchListener;
import app.ui.ActionClickListener;
import app.chat.tasks.DeferredActionRunnable;
import app.chat.tasks.DialogClickListener2;
import app.colors.ContactRepository;
import app.decor.ScrollListener;
import app.logging.AppUtils;
import app.util.CallIdMapper;
import app.util.ColorBlender;
import app.viewmodel.DialogStateViewModel;
import app.viewmodel.MmsItemViewModel;
import executor.TaskThread;
import org.linphone.LinphoneActivity;
import refresh.MessageRefreshTask;

/**
 * The chat/SMS conversation screen inside the main activity: paged history, sending text and
 * media, and the session actions (rename, mute, delete, leave).
 */
public class ChatAndSMSDetailsFragment extends Fragment implements ListenerTag, Refreshable, UriListener, SelectionListener {
    // Conversation state shared with the background tasks and the socket/push handlers.
    public static ChatAndSMSDetailsFragment instance;
    /**
     * Static, so opening another conversation replaces it for every reader; empty means no
     * session, and refreshMessages and onResume then skip loading.
     */
    public static String chatId = "";
    /**
     * The code here treats null as a conversation without a participant list: submitMediaUpload
     * then sends to contactNumber and hasMatchingParticipant falls back to the contact's
     * extension.
     */
    public static ArrayList<String> participants;
    /**
     * Taken from the arguments, replaced by the session's address and then formatted in onCreate;
     * submitMediaUpload strips everything from the first '@' before sending.
     */
    public static String contactNumber;
    public static RecyclerView messageList;
    /**
     * The adapter's row count, reset to 0 on each resume and updated after every list change.
     */
    public static int messageCount;
    public static int pausedMessageCount;
    /**
     * Placeholders of media messages still waiting for their upload; onUriReceived looks a failed
     * upload up here by its URI.
     */
    public static final ArrayList pendingMedia = new ArrayList();
    public static String pendingMediaData = "";
    /**
     * Defaults only: onCreate replaces these from UserSession. compressVideo turns the MMS limit
     * into "-fs" kilobytes, so 1000000 becomes "1000k", and the other limit 20000000 becomes
     * "20000k".
     */
    public static int maxVideoSize = 1000000;
    public static int maxUploadSize = 20000000;
    /**
     * Copies of the two limits above, set together with them in onCreate.
     */
    public static int mmsSizeLimit = 1000000;
    public static int smsSizeLimit = 20000000;
    /**
     * Set in onCreate from the chat_media_failed string, next to the failed-media icon span and
     * the accent color.
     */
    public static String deletedMessageText = "";
    public static WeakDrawableSpan avatarGenerator;
    public static int accentColor;

    /**
     * Taken from the "is_sms" argument when present, otherwise from isMmsEnabled; when true, media
     * goes out as "mms" from smsNumber, the own-number header shows, and ten-digit participants
     * get a leading 1.
     */
    public boolean isMms;
    public boolean isGroupChat;
    public boolean notificationsEnabled = true;
    public String smsAni;
    public String sessionName;
    public String formattedNumber;
    public String smsNumber;
    /**
     * Holds the same own number that onCreate picks for smsNumber.
     */
    public String pendingMessage;
    /**
     * Set by openCamera just before the capture starts; onActivityResult request 1 uses cameraUri
     * for the placeholder.
     */
    public String photoPath;
    public Uri cameraUri;
    public File videoFile;
    public Contact contact;
    public ConversationSession chatSession;
    public SharedPreferences prefs;
    public AlertDialog permissionDialog;
    public BottomSheetDialog mediaDialog;
    public RichContentEditText messageInput;
    public ProgressBar progressBar;
    public View bottomPanel;
    public TextView selectedCountView;
    public RecyclerView mediaList;
    public ChatAdapter messageAdapter;
    public MediaGridAdapter mediaAdapter;
    public MmsItemViewModel viewModel;
    /**
     * The media item being sent now, taken out of selectedMediaMap by processNextSelectedMedia.
     */
    public MediaItemKey selectedMedia;
    public int mediaState;
    public LinkedHashMap selectedMediaMap = new LinkedHashMap();
    /**
     * Bound to the main looper, so scrollRunnable runs on the UI thread 60 seconds after each
     * resume unless onPause removes it first.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable scrollRunnable = new ChatAndSmsTask(this, 0);

    /**
     * Returns true as soon as one key names a participant. Example: with no participant list and a
     * contact whose extension is "101", the keys {"101"} match and {"102"} do not.
     */
    public static boolean hasMatchingParticipant(ChatAndSMSDetailsFragment fragment, Set keys) {
        for (String s : (Set<String>) keys) {
            // Without a participant list only the contact's extension can match.
            if ((participants == null || participants.isEmpty()) ? fragment.contact != null && s.equals(fragment.contact.getExtension()) : participants.contains(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Scaling is done by the bubble activity's helper, shared by both chat screens.
     */
    public static Bitmap loadResizedBitmap(String path) {
        return ChatAndSmsDetailsBubbleActivity.loadScaledBitmap(path);
    }

    /**
     * Toggles the attach panel once storage may be read: a visible panel is hidden and a hidden
     * one shown. Without a context nothing happens.
     */
    public static void openGallery(ChatAndSMSDetailsFragment fragment) {
        if (fragment.getContext() == null) {
            return;
        }
        if (ContextCompat.checkSelfPermission(fragment.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 55 is answered in onRequestPermissionsResult, which opens the gallery again.
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 55);
            return;
        }
        fragment.setAttachPanelVisible(fragment.bottomPanel.getVisibility() != View.VISIBLE);
    }

    /**
     * Always starts from offset 0 of the current chatId; append is passed on to the loader.
     */
    public static void refreshMessages(boolean append) {
        AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "refreshMessages");
        if (chatId != null && !"".equals(chatId)) {
            ConversationMessageLoader.getInstance().loadMessages(0, chatId, append);
        }
    }

    /**
     * Lists own numbers from DirectoryFilter.history in a dialog; the pick becomes smsNumber and
     * its history index is saved under "Saved SMS Number", which onCreate reads back. indexes maps
     * a dialog row to its history index, since filtering can skip entries: if only entries 0 and 2
     * are listed, picking the second row saves 2.
     */
    public static void showNumberPicker(ChatAndSMSDetailsFragment fragment, View header) {
        if (fragment.getContext() == null || DirectoryFilter.history.isEmpty()) {
            return;
        }
        // A group offers only the numbers that can send MMS; a one-to-one SMS every own number.
        final ArrayList<String> numbers = new ArrayList<>();
        final ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < DirectoryFilter.history.size(); i++) {
            DirectoryFilter entry = DirectoryFilter.history.get(i);
            if (participants == null || entry.negated) {
                numbers.add(entry.prefix);
                indexes.add(i);
            }
        }
        // Nothing to offer, so no dialog opens at all.
        if (numbers.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.chat_select_number)
                .setItems(numbers.toArray(new String[0]), (dialog, which) -> {
                    fragment.smsNumber = numbers.get(which);
                    fragment.prefs.edit().putInt("Saved SMS Number", indexes.get(which)).apply();
                    if (header instanceof TextView) {
                        ((TextView) header).setText(fragment.smsNumber);
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Keeps messageCount in step with the open adapter and marks the current session read in its
     * local copy.
     */
    public static void updateChatState() {
        ChatAndSMSDetailsFragment fragment = instance;
        if (fragment != null && fragment.messageAdapter != null) {
            messageCount = fragment.messageAdapter.messages.size();
        }
        ConversationSession session = ConversationSession.findSession(chatId);
        if (session != null) {
            session.readState = "read";
        }
    }

    /**
     * A known session decides by having a non-empty userName. Otherwise the first participant, or
     * contactNumber without a list, decides: a formatted "5551234567" (ten characters, no '@')
     * gives true, "2001@host" gives false. An empty participant list gives false.
     */
    public final boolean isMmsEnabled() {
        ConversationSession session = ConversationSession.findSession(chatId);
        if (session != null) {
            return session.userName != null && !session.userName.equals("");
        }
        String number = participants == null ? contactNumber : participants.isEmpty() ? null : participants.get(0);
        if (number == null) {
            return false;
        }
        String formatted = ChatAndSmsDetailsBubbleActivity.formatContactNumber(number);
        return formatted.length() >= 10 && !formatted.contains("@");
    }

    /**
     * Shows text as a long snackbar on the main activity's UI thread; hosted anywhere else it does
     * nothing.
     */
    public final void openScreen(String text) {
        if (getActivity() instanceof LinphoneActivity) {
            LinphoneActivity activity = (LinphoneActivity) getActivity();
            activity.runOnUiThread(() -> activity.showSnackbar(com.google.android.material.snackbar.Snackbar.LENGTH_LONG, text));
        }
    }

    public final void setAttachPanelVisible(boolean visible) {
        if (bottomPanel != null) {
            bottomPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The row header: just the formatted time, or the sender's name in bold, a middle dot and the
     * time. The name is HTML-escaped, so markup in a name shows as text.
     */
    public final CharSequence buildMessageText(ConversationMessage message, boolean withSender) {
        String time = ContactUtility.formatTime(getContext(), message.timestamp);
        if (!withSender) {
            return time;
        }
        return Html.fromHtml("<b>" + Html.escapeHtml(String.valueOf(ChatAdapter.resolveDisplayName(getContext(), message.fromUid, message.fromNum))) + "</b> \u00B7 " + time);
    }

    /**
     * Builds the comma-joined recipient list for sending. Commas inside a participant are removed
     * first. Example with isMms true and unknown participants "5551234567" and "2001@host": the
     * first gains a leading 1, the second loses its domain, giving "15551234567,2001".
     */
    public final String getExtensions() {
        if (participants == null || participants.isEmpty()) {
            return "";
        }
        StringBuilder extensions = new StringBuilder();
        for (String participant : participants) {
            String number = participant.replaceAll(",", "");
            // Own directory numbers never count; in chat the user's own address does not either.
            if (number.equals("") || ChatAndSmsDetailsBubbleActivity.isKnownContact(participant) || (!isMms && number.contains(UserSession.getSubscriberUser()))) {
                continue;
            }
            if (number.contains("@")) {
                number = number.substring(0, number.indexOf("@"));
            } else if (isMms && number.length() == 10) {
                number = "1" + number;
            }
            if (extensions.length() > 0) {
                extensions.append(",");
            }
            extensions.append(number);
        }
        return extensions.toString();
    }

    /**
     * Searches from the newest row back; the holder exists only while that row is bound on screen,
     * so callers get null for rows scrolled away as well as for unknown URIs.
     */
    public final RecyclerView.ViewHolder findMediaHolder(Uri uri) {
        if (messageAdapter == null || messageList == null || uri == null) {
            return null;
        }
        for (int i = messageAdapter.messages.size() - 1; i >= 0; i--) {
            if (uri.equals(messageAdapter.messages.get(i).mediaUri)) {
                return messageList.findViewHolderForAdapterPosition(i);
            }
        }
        return null;
    }

    /**
     * Older rows are prepended, so the list grows above what the user is reading. Like every UI
     * change here it is dropped when the fragment has no activity.
     */
    public final void appendMessage(ConversationMessage message) {
        runOnUi(() -> {
            // A null message marks an empty older page: only the spinner goes away.
            progressBar.setVisibility(View.INVISIBLE);
            if (message != null) {
                messageAdapter.prependMessage(message);
            }
            messageCount = messageAdapter.messages.size();
        });
    }

    /**
     * Replaces the adapter's rows with the loader's whole list. pageCount is the last index: 30
     * loaded messages give 29.
     */
    public final void updateMessages(boolean scrollToEnd) {
        runOnUi(() -> {
            progressBar.setVisibility(View.INVISIBLE);
            messageAdapter.setMessages(ConversationMessageLoader.messages, true);
            messageCount = messageAdapter.messages.size();
            if (viewModel != null) {
                viewModel.pageCount = ConversationMessageLoader.messages.size() - 1;
            }
            if (scrollToEnd) {
                messageList.scrollToPosition(ConversationMessageLoader.messages.size() - 1);
            }
        });
    }

    /**
     * Participant-change messages refresh the static participant list before the row is added, so
     * later sends already reach the new set. The message goes into both the loader list and the
     * adapter, keeping the two the same length.
     */
    public final void onMessageReceived(ConversationMessage message) {
        String own = UserSession.getSubscriberUser();
        // Own sent messages are already shown; participant notifications are not listed.
        if (message.type.equals("chat-participant-remove-notification") || message.type.equals("chat-participant-add-notification")) {
            return;
        }
        if ((message.type.equals("chat") || message.type.equals("sms") || message.type.equals("chat-media") || message.type.equals("mms")) && message.fromUid.contains(own)) {
            return;
        }
        if (message.type.equals("chat-participant-remove") || message.type.equals("chat-participant-add") || message.type.equals("chat-participant-leave")) {
            participants = ChatAndSmsDetailsBubbleActivity.formatParticipants(smsAni, message.participants);
        }
        runOnUi(() -> {
            ConversationMessageLoader.messages.add(message);
            messageAdapter.addMessage(message);
            messageList.scrollToPosition(ConversationMessageLoader.messages.size() - 1);
            AppPrefsUtils.vibrateForEvent(7, getContext());
        });
    }

    /**
     * The photo goes to a timestamped file such as JPEG_yyyyMMdd_HHmmss_.jpeg in the app's
     * external DCIM folder, shared through the FileProvider whose authority is the package name
     * plus ".provider". The camera answers in onActivityResult under request 1.
     */
    public final void openCamera() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 is answered in onRequestPermissionsResult, which opens the camera again.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            return;
        }
        setAttachPanelVisible(false);
        File photoFile = new File(requireContext().getExternalFilesDir(Environment.DIRECTORY_DCIM), "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_.jpeg");
        photoPath = photoFile.getAbsolutePath();
        cameraUri = FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".provider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, 1);
    }

    /**
     * A LinkedHashMap iterates in insertion order, so the first entry is the oldest selection.
     * Removing it before handling means the next call takes the next item; since the map is the
     * one the picker passed in, the picker's map shrinks as well.
     */
    public final void processNextSelectedMedia() {
        if (selectedMediaMap == null || selectedMediaMap.isEmpty() || getContext() == null) {
            return;
        }
        selectedCountView.setVisibility(View.INVISIBLE);
        // Items go out in selection order, one per call; the upload's follow-up asks for the next.
        Map.Entry entry = (Map.Entry) selectedMediaMap.entrySet().iterator().next();
        selectedMedia = (MediaItemKey) entry.getKey();
        selectedMediaMap.remove(selectedMedia);
        // The extension comes from the resolver's type, e.g. "image/jpeg" gives "jpg", which
        // addMediaPlaceholder later stores as the "jpeg" subtype.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContext().getContentResolver().getType(selectedMedia.uri));
        handlePickedMedia(selectedMedia.uri, selectedMedia.path, extension);
    }

    @Override
    public void onSelectionChanged(LinkedHashMap selection) {
        // The picker's live map: its order is the send order of processNextSelectedMedia.
        selectedMediaMap = selection;
        selectedCountView.setVisibility(selection.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        selectedCountView.setText(String.valueOf(selection.size()));
    }

    /**
     * The URI goes into the pending list before the task runs, so the upload's response listener
     * can take it out again. Example: contactNumber "2001@host" is sent to "2001" in a
     * conversation without a participant list; with one, getExtensions gives the recipients.
     */
    public final void submitMediaUpload(Uri uri, String encodedMedia, String mimeType) {
        if (encodedMedia == null || encodedMedia.equals("")) {
            // Too large or unreadable: the placeholder stays failed and nothing is sent.
            return;
        }
        ObjectHolder.getInstance().addToPendingList(uri);
        pendingMediaData = encodedMedia;
        formattedNumber = contactNumber;
        if (formattedNumber.indexOf('@') > -1) {
            formattedNumber = formattedNumber.substring(0, formattedNumber.indexOf('@'));
        }
        String destination = participants == null ? formattedNumber : getExtensions();
        // MMS sends from the chosen own number; chat media sends with an empty sender and the
        // "chat-media" type.
        if (isMms) {
            LinphoneActivity.executor.submit(new DeferredActionRunnable(this, smsNumber, destination, encodedMedia, chatId, "mms", mimeType, uri, 1));
        } else {
            LinphoneActivity.executor.submit(new DeferredActionRunnable(this, "", destination, encodedMedia, chatId, "chat-media", mimeType, uri, 1));
        }
    }

    /**
     * The mimeType parameter holds an extension, and the resolver's answer overrides it when it
     * has one; with neither, the item is dropped before any placeholder exists. GIFs, other images
     * and everything else take three separate encoding paths.
     */
    public final void handlePickedMedia(Uri uri, String path, String mimeType) {
        if (uri == null || getContext() == null) {
            return;
        }
        ContentResolver resolver = getContext().getContentResolver();
        String type = resolver.getType(uri);
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (extension != null) {
            mimeType = extension;
        }
        if (mimeType == null) {
            return;
        }
        addMediaPlaceholder(uri, mimeType);
        // A URI the resolver has no type for, and that is not a GIF, goes down the video path.
        boolean image = type != null && type.contains("image");
        if (mimeType.equals("gif")) {
            LinphoneActivity.executor.submit(new ChatTaskRunner(this, 10, uri));
        } else if (image) {
            LinphoneActivity.executor.submit(new ImageEncodeTask(this, uri, path, ChatAndSmsDetailsBubbleActivity.isImageExtension(mimeType) ? 0 : 1));
        } else {
            compressVideo(uri);
        }
    }

    /**
     * Marks the URI shared, then compresses the video with FFmpeg into a timestamped .mp4 in the
     * app's DCIM folder; ContactRepository receives the result asynchronously. The source path is
     * read from the MediaStore DATA column and stays empty when the query finds nothing.
     */
    public final void compressVideo(Uri uri) {
        ObjectHolder.getInstance().addToSharedList(uri);
        File folder = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        folder.mkdirs();
        videoFile = new File(folder, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4");
        String source = "";
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContext().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(projection[0]);
                if (column >= 0) {
                    source = cursor.getString(column);
                }
            }
            // The cursor is closed whether or not a row was read.
            cursor.close();
        }
        // -fs caps the output at the limit for this conversation, in whole kilobytes.
        String[] command = {"-y", "-i", source, "-vcodec", "libx264", "-fs", (isMms ? maxVideoSize / 1000 : maxUploadSize / 1000) + "k", "-vf", "scale=trunc(oh*a/2)*2:720", videoFile.getPath()};
        FFmpeg.executeAsync(command, new ContactRepository(this, uri, 1));
    }

    /**
     * Builds the local row shown while media is encoded and sent, from the user's address to
     * smsNumber in the current chat. Anything not an image or GIF is flagged as video, and "jpg"
     * is stored as the "jpeg" subtype.
     */
    private void addMediaPlaceholder(Uri uri, String mimeType) {
        String type = isMms ? "mms" : "chat-media";
        ConversationMessage message = new ConversationMessage(ColorBlender.currentTimestamp(getContext()), type, "media", UserSession.getAor(), smsNumber, chatId, chatId);
        message.isGif = mimeType.contains("gif");
        message.isImage = ChatAndSmsDetailsBubbleActivity.isImageExtension(mimeType) || message.isGif;
        message.isVideo = !message.isImage;
        message.mediaUri = uri;
        message.mimeSubtype = mimeType.contains("jpg") ? "jpeg" : mimeType;
        // Marks the placeholder as pending until the upload answers.
        message.flagged = true;
        // The contains check keeps one placeholder from being queued twice.
        if (!pendingMedia.contains(message)) {
            pendingMedia.add(message);
        }
        runOnUi(() -> {
            ConversationMessageLoader.messages.add(message);
            messageAdapter.addMessage(message);
            messageList.scrollToPosition(ConversationMessageLoader.messages.size() - 1);
        });
    }

    /**
     * Without an attached activity the action is dropped, so background callbacks after the screen
     * is gone change nothing.
     */
    private void runOnUi(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    /**
     * Each value has a fallback key: "number" falls back to "from_uid", "session_name" to
     * "display_name". Notifications stay on unless "muted" is exactly "yes".
     */
    private void readArguments(Bundle args) {
        chatId = args.getString("id", "");
        contactNumber = args.getString("number", args.getString("from_uid"));
        smsAni = args.getString("smsani");
        sessionName = args.getString("session_name", args.getString("display_name"));
        notificationsEnabled = !"yes".equals(args.getString("muted"));
        // The conversation list passes the participants comma-joined, the activity as a list.
        Object list = args.get("participants");
        ArrayList<String> given = null;
        if (list instanceof ArrayList) {
            // A copy, so later participant changes here leave the caller's list alone.
            given = new ArrayList<>((ArrayList<String>) list);
        } else if (list instanceof String) {
            given = new ArrayList<>();
            // StringTokenizer skips empty pieces, so "a,,b" gives the two entries a and b.
            StringTokenizer tokenizer = new StringTokenizer((String) list, ",");
            while (tokenizer.hasMoreTokens()) {
                given.add(tokenizer.nextToken());
            }
        }
        participants = ChatAndSmsDetailsBubbleActivity.formatParticipants(smsAni, given);
        // Two or more participants make a group; this controls the group menu items and the
        // adapter's group layout.
        isGroupChat = participants != null && participants.size() > 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            readArguments(getArguments());
        }
        // Order matters: arguments first, then the size limits, then the session lookup that may
        // replace the number, then the contact lookup and the MMS decision that depend on the
        // final number. instance is set last.
        prefs = requireContext().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        UserSession session = UserSession.instance;
        // An empty MMS limit keeps 1000000 bytes and a zero message limit keeps 20000000.
        maxVideoSize = session.maxMmsSize.equals("") ? 1000000 : Integer.parseInt(session.maxMmsSize);
        maxUploadSize = session.maxMessageSize == 0 ? 20000000 : (int) session.maxMessageSize;
        mmsSizeLimit = maxVideoSize;
        smsSizeLimit = maxUploadSize;
        deletedMessageText = getString(R.string.chat_media_failed);
        avatarGenerator = new WeakDrawableSpan(requireContext(), R.drawable.chat_media_failed_icon);
        accentColor = ContextCompat.getColor(requireContext(), R.color.chat_accent);

        // A conversation opened by number alone gets its session id from markSessionRead.
        if ((chatId == null || chatId.equals("")) && contactNumber != null) {
            chatId = ConversationSession.markSessionRead(contactNumber);
        }
        chatSession = ConversationSession.findSession(chatId);
        if (chatSession != null) {
            chatSession.readState = "read";
            contactNumber = chatSession.address;
        }
        contactNumber = ChatAndSmsDetailsBubbleActivity.formatContactNumber(contactNumber);
        contact = ContactUtility.findContact(contactNumber.contains("@") ? contactNumber.substring(0, contactNumber.indexOf("@")) : contactNumber);
        // An explicit "is_sms" argument wins over the guess from isMmsEnabled.
        isMms = getArguments() != null && getArguments().containsKey("is_sms") ? getArguments().getBoolean("is_sms") : isMmsEnabled();

        // The saved own number is used when it is still in the directory list.
        if (!DirectoryFilter.history.isEmpty()) {
            int saved = CallIdMapper.getInt(prefs, "Saved SMS Number");
            // A saved index outside the list falls back to the first number: saved 3 with two
            // entries gives 0.
            if (saved < 0 || saved >= DirectoryFilter.history.size()) {
                saved = 0;
            }
            smsNumber = DirectoryFilter.history.get(saved).prefix;
            pendingMessage = smsNumber;
        }
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_sms_details, container, false);
        messageInput = view.findViewById(R.id.chat_message_input);
        progressBar = view.findViewById(R.id.chat_progress);
        bottomPanel = view.findViewById(R.id.chat_attach_panel);
        selectedCountView = view.findViewById(R.id.chat_selected_count);
        mediaList = view.findViewById(R.id.chat_media_list);
        TextView numberHeader = view.findViewById(R.id.chat_sms_number);
        ImageButton sendButton = view.findViewById(R.id.chat_send);
        ImageButton cameraButton = view.findViewById(R.id.chat_camera);
        ImageButton pickerButton = view.findViewById(R.id.chat_picker);
        ImageButton galleryButton = view.findViewById(R.id.chat_gallery);

        // Listener kinds 0, 1, 2 and 4 belong to the camera, picker, gallery and send buttons in
        // that order.
        cameraButton.setOnClickListener(new ChatActionClickListener(this, 0));
        pickerButton.setOnClickListener(new ChatActionClickListener(this, 1));
        galleryButton.setOnClickListener(new ChatActionClickListener(this, 2));
        sendButton.setOnClickListener(new ChatActionClickListener(this, 4));
        if (!UserSession.instance.mmsEnabled) {
            cameraButton.setVisibility(View.GONE);
            pickerButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);
        }
        // The own number line is shown, and can be changed, only for SMS conversations.
        if (isMms && smsNumber != null) {
            numberHeader.setVisibility(View.VISIBLE);
            numberHeader.setText(smsNumber);
            numberHeader.setOnClickListener(new ChatAndSmsActionListener(this, numberHeader, 0));
        } else {
            numberHeader.setVisibility(View.GONE);
        }

        // Starts empty; updateMessages fills it once the loader answers.
        messageAdapter = new ChatAdapter(new ArrayList(), requireActivity(), this, this, this, isGroupChat, isMms);
        messageList = view.findViewById(R.id.chat_message_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        // Stacking from the end keeps the newest messages at the bottom when the list is shorter
        // than the screen.
        layoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(layoutManager);
        messageList.setAdapter(messageAdapter);
        messageList.addOnScrollListener(new ScrollListener(3, this));

        mediaAdapter = new MediaGridAdapter(this);
        // Two horizontal rows of device media for the in-screen picker.
        mediaList.setLayoutManager(new GridLayoutManager(requireContext(), 2, GridLayoutManager.HORIZONTAL, false));
        mediaList.setAdapter(mediaAdapter);
        mediaDialog = new BottomSheetDialog(requireContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The observers follow the view's lifecycle, so they stop when the view is destroyed while
        // the fragment lives on.
        viewModel = new ViewModelProvider(this).get(MmsItemViewModel.class);
        viewModel.mmsItems.observe(getViewLifecycleOwner(), new ChatListObserver(this, 0));
        DialogStateViewModel dialogState = new ViewModelProvider(requireActivity()).get(DialogStateViewModel.class);
        dialogState.dialogVisible.observe(getViewLifecycleOwner(), new ChatListObserver(this, 1));
        dialogState.dialogMessage.observe(getViewLifecycleOwner(), new ChatListObserver(this, 2));
        // The picker list fills from the device gallery once storage access is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // Without the permission the picker stays empty until request 55 is granted.
            new TaskThread(3, requireActivity()).start();
        }
        if (getActivity() instanceof LinphoneActivity && sessionName != null) {
            ((LinphoneActivity) getActivity()).setToolbarTitle(sessionName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming makes this the instance again and resets the count; the spinner stays until
        // updateMessages or appendMessage hides it.
        instance = this;
        messageCount = 0;
        progressBar.setVisibility(View.VISIBLE);
        if (chatId != null && !chatId.equals("")) {
            ConversationMessageLoader.getInstance().loadMessages(0, chatId, true);
            // Read on the server too, as the bubble's refresh marks it.
            LinphoneActivity.executor.submit(new MessageRefreshTask(0));
        } else {
            // Without a chat id an empty list is shown at once instead of waiting for a load.
            ConversationMessageLoader.messages = new ArrayList();
            updateMessages(false);
        }
        handler.postDelayed(scrollRunnable, 60000L);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the posted runnable keeps at most one pending, since every resume posts it
        // again.
        handler.removeCallbacks(scrollRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only while it still points here, so a newer screen that already set itself keeps
        // its reference.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture changes nothing, not even the camera placeholder.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 0 && data != null) {
            // Several picks come as ClipData, a single one as the data URI.
            if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    Uri uri = data.getClipData().getItemAt(i).getUri();
                    handlePickedMedia(uri, uri.getPath(), null);
                }
            } else if (data.getData() != null) {
                handlePickedMedia(data.getData(), data.getData().getPath(), null);
            }
        } else if (requestCode == 1) {
            // The placeholder is added before the task starts, so the captured photo shows as
            // pending right away.
            addMediaPlaceholder(cameraUri, "jpeg");
            LinphoneActivity.executor.submit(new ChatAndSmsTask(this, 1));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is interrupted, counts as denied. A denied camera
        // request does nothing further.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == 2 && granted) {
            openCamera();
        } else if (requestCode == 55) {
            if (granted) {
                new TaskThread(3, requireActivity()).start();
                openGallery(this);
            } else {
                // Explains why the gallery needs the permission and offers the app settings.
                permissionDialog = new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.chat_gallery_permission)
                        .setPositiveButton(R.string.chat_open_settings, new DialogButtonListener(this, 3))
                        .setNegativeButton(android.R.string.cancel, new DialogButtonListener(this, 7))
                        .create();
                permissionDialog.show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, R.id.chat_menu_rename, Menu.NONE, R.string.chat_rename);
        // The mute item's title shows the action the next tap takes.
        menu.add(Menu.NONE, R.id.chat_menu_mute, Menu.NONE, notificationsEnabled ? R.string.chat_mute : R.string.chat_unmute);
        menu.add(Menu.NONE, R.id.chat_menu_delete, Menu.NONE, R.string.chat_delete);
        if (isGroupChat) {
            menu.add(Menu.NONE, R.id.chat_menu_participants, Menu.NONE, R.string.chat_view_participants);
            menu.add(Menu.NONE, R.id.chat_menu_add_participants, Menu.NONE, R.string.chat_add_participants);
            menu.add(Menu.NONE, R.id.chat_menu_leave, Menu.NONE, R.string.chat_leave);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.chat_menu_rename) {
            EditText input = new EditText(requireContext());
            input.setText(sessionName);
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.chat_rename)
                    .setView(input)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener2(this, input, 2))
                    .setNegativeButton(android.R.string.cancel, new DialogButtonListener(this, 0))
                    .show();
            return true;
        } else if (id == R.id.chat_menu_mute) {
            // The local flag and title flip first; the server change is submitted afterwards on
            // the executor.
            notificationsEnabled = !notificationsEnabled;
            item.setTitle(notificationsEnabled ? R.string.chat_mute : R.string.chat_unmute);
            LinphoneActivity.executor.submit(new ActivityActionRunnable(1, this, notificationsEnabled));
            return true;
        } else if (id == R.id.chat_menu_delete) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.chat_delete_confirm)
                    .setPositiveButton(android.R.string.ok, new DialogButtonListener(this, 1))
                    .setNegativeButton(android.R.string.cancel, new DialogButtonListener(this, 2))
                    .show();
            return true;
        } else if (id == R.id.chat_menu_participants || id == R.id.chat_menu_add_participants) {
            // The group's participant list, to look at or to add to
            Bundle args = new Bundle();
            args.putString("id", chatId);
            // These items exist only in the group menu, and isGroupChat requires more than one
            // participant, so participants is not null here.
            args.putStringArrayList("participants", new ArrayList<>(participants));
            args.putStringArrayList("already in convo", new ArrayList<>(participants));
            args.putBoolean("SMS Group", isMms);
            DialogFragment sheet = id == R.id.chat_menu_participants ? new ViewParticipantsFragment() : new AddParticipantsFragment();
            sheet.setArguments(args);
            sheet.show(getParentFragmentManager(), id == R.id.chat_menu_participants ? "ViewParticipantsFragment" : "AddParticipantsFragment");
            return true;
        } else if (id == R.id.chat_menu_leave) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.chat_leave_confirm)
                    .setPositiveButton(android.R.string.ok, new DialogButtonListener(this, 6))
                    .setNegativeButton(android.R.string.cancel, new DialogButtonListener(this, 5))
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refresh() {
        // Hides the time of the later of two own messages less than a minute apart; see
        // isWithinOneMinute for the check.
        if (messageAdapter == null || messageList == null) {
            return;
        }
        // Hides the time of own messages sent within a minute of the one before; only bound rows change.
        String own = UserSession.getSubscriberUser();
        // Starts at the second-last row, so the newest row always keeps its time; row 0 has no
        // predecessor and is skipped by isWithinOneMinute.
        for (int i = messageAdapter.messages.size() - 2; i >= 0; i--) {
            RecyclerView.ViewHolder holder = messageList.findViewHolderForAdapterPosition(i);
            ConversationMessage message = messageAdapter.getMessage(i);
            if (holder == null || message == null || !message.fromUid.contains(own) || !isWithinOneMinute(message, i)) {
                continue;
            }
            int type = holder.getItemViewType();
            View time = type == 0 ? holder.itemView.findViewById(2131363416) : type == 2 ? holder.itemView.findViewById(2131363258) : null;
            if (time != null) {
                time.setVisibility(View.GONE);
            }
        }
    }

    private boolean isWithinOneMinute(ConversationMessage message, int index) {
        if (index <= 0) {
            return false;
        }
        // Timestamps are read as GMT in this pattern. Example: own messages at 12:00:10 and
        // 12:00:50 differ by 40000 ms, under 60000, so the later row's time is hidden. A parse
        // failure keeps the time visible.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
        try {
            long difference = format.parse(message.timestamp).getTime() - format.parse(messageAdapter.getMessage(index - 1).timestamp).getTime();
            return difference < 60000L;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onUriReceived(Uri uri) {
        // A failed upload was tapped: the sheet offers to send it again or to drop it.
        ConversationMessage failedMessage = null;
        // The placeholder and the attachment are looked up separately by URI; either may stay null
        // and is passed on to the sheet's listeners as it is.
        for (Object item : pendingMedia) {
            if (uri.equals(((ConversationMessage) item).mediaUri)) {
                failedMessage = (ConversationMessage) item;
                break;
            }
        }
        MediaAttachment failedAttachment = null;
        ObjectHolder holder = ObjectHolder.getInstance();
        // The holder's list is walked under its own lock, the same object its synchronized users
        // lock.
        synchronized (holder) {
            for (Object item : (ArrayList) holder.primary) {
                if (uri.equals(((MediaAttachment) item).uri)) {
                    failedAttachment = (MediaAttachment) item;
                    break;
                }
            }
        }
        View view = getLayoutInflater().inflate(R.layout.sheet_media_options, null);
        view.findViewById(R.id.media_option_retry).setOnClickListener(new ClickDispatchListener(this, failedMessage, failedAttachment, 8));
        view.findViewById(R.id.media_option_delete).setOnClickListener(new ActionClickListener(this, 8, failedMessage));
        mediaDialog.setContentView(view);
        mediaDialog.show();
    }
}
