/*
 * Runs the in-meeting chat screen. It keeps a general list, a hosts-only list and one list per
 * private recipient, and the static chatMode (0, 1, 2) picks which adapter, count and session id
 * are in use. Outgoing and incoming messages go through addMessageToList, which routes each by its
 * session id and publishes a fresh list into the LiveData held by the activity-scoped
 * ChatReadViewModel repository; the observers registered in onCreate receive those updates.
 * Picked, pasted or keyboard-supplied media becomes a flagged placeholder in pendingMediaList and
 * is then handed to tasks on backgroundExecutor: GIFs and images go to their own tasks, and other
 * media is Base64-encoded or, when over maxVideoBytes, compressed with FFmpeg first. onCreateView
 * must run before most methods, since it creates the general and hosts adapters, the static
 * chatRecyclerView and the views the other methods touch.
 */
package app.meeting.setup;


import app.adapters.AttachmentViewHolder;
import app.adapters.ChatAdapter;
import app.adapters.ConversationViewHolder;
import app.adapters.MediaGridAdapter;
import app.adapters.SelectionListener;
import app.adapters.SelectableMediaViewHolder;
import app.calls.RecentItemsAdapter;
import app.calls.AttendeeAdapter;
import app.call.listeners.CallManager;
import app.callhistory.MediaItemKey;
import app.callhistory.UserSession;
import app.chat.FfmpegResultCallback;
import app.chat.tasks.CancelDispatchListener;
import app.chat.tasks.ChatTaskRunner;
import app.chat.tasks.ClickDispatchListener;
import app.chat.tasks.DismissDispatchListener;
import app.logging.AppUtils;
import app.ui.ActionClickListener;
import app.ui.FocusListener;
import app.ui.SearchTextWatcher;
import app.viewmodel.MmsItemViewModel;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.Slide;
import androidx.transition.TransitionManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.transition.MaterialSharedAxis;

import com.google.android.material.chip.Chip;
import com.google.android.material.textfield.TextInputEditText;
import com.lanralin.snapmobileandroid.R;
import meeting.Attendee;
import meeting.VideoMeeting;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.MediaAttachment;
import com.lanralin.snapmobileandroid.objects.ObjectHolder;
import com.lanralin.snapmobileandroid.objects.Refreshable;
import com.lanralin.snapmobileandroid.objects.ResponseHandler;
import com.lanralin.snapmobileandroid.objects.UriListener;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.uicomponents.RichContentEditText;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import sorting.ContactComparator;
import app.api.ApiClient;
import app.decor.ScrollListener;
import sheets.BehaviorCallback;
import video.meetings.VideoMeetingsHelper;
import app.util.ColorBlender;
import executor.TaskThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class VideoMeetingChatFragment extends Fragment implements SelectionListener, Refreshable, UriListener, ResponseHandler {
    /**
     * Selects the active conversation: 1 is hosts, 2 is the private chat with currentRecipient,
     * and any other value (0 by default) is the general chat. getCountForMode, getCurrentAdapter,
     * removeMediaItem, refreshCounts and handleMediaUri all branch on it.
     */
    public static int chatMode = 0;
    /**
     * Message counts per mode, written by refreshCounts from the size of the current adapter and
     * read back through getCountForMode.
     */
    public static int mainMessageCount;
    public static int hostsMessageCount;
    public static int privateMessageCount;
    /**
     * Set true in onResume and false in onPause; refreshMessages does nothing while it is false.
     */
    public static boolean isResumed = false;
    /**
     * Static, and replaced each time onCreateView runs, so it always refers to the list of the
     * most recently created view.
     */
    public static RecyclerView chatRecyclerView;
    public static int savedScrollState;
    /**
     * Compared with each new Base64 payload in handleMediaUri; a payload equal to it is not
     * uploaded.
     */
    public static String lastEncodedMedia = "";
    /**
     * Set by the constructor, onCreateView and onResume, so it points at whichever fragment did
     * one of these last.
     */
    public static VideoMeetingChatFragment instance;
    /**
     * Fixed pool sized to the device's processor count; every upload, mark-as-read and GIF task
     * submitted here shares it.
     */
    public static final ExecutorService backgroundExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Largest media size in bytes that is sent without compression, set once in the static
     * initializer.
     */
    public static final int maxVideoBytes;
    /**
     * Placeholder media messages waiting for upload, shared by all instances; onUriReceived finds
     * entries by their mediaUri.
     */
    public static final ArrayList<ConversationMessage> pendingMediaList = new ArrayList<>();
    public final VideoMeeting session;
    public String currentRecipient;
    /**
     * One adapter per private recipient, keyed by attendee id and created lazily in
     * selectRecipient.
     */
    public final HashMap<String, ChatAdapter> privateAdapters = new HashMap<>();
    /**
     * Selected grid items mapped to their adapter position, in insertion order, which
     * deselectFirstMedia relies on to take the oldest selection first.
     */
    public LinkedHashMap<MediaItemKey, Integer> selectedMediaMap = new LinkedHashMap<>();
    public ChatAdapter hostsAdapter;
    public ChatAdapter generalAdapter;
    public RichContentEditText messageEditText;
    public RecyclerView hostListRecycler;
    public RecyclerView privateListRecycler;
    public FrameLayout selectionLayout;
    public FrameLayout mainLayout;
    public Toolbar toolbar;
    public ProgressBar progressBar;
    public ChatReadViewModel viewModel;
    public View bannerView;
    public boolean isMediaPanelOpen = false;
    public List<MediaAttachment> attachments = new ArrayList<>();
    public List recentMedia = new ArrayList<>();
    public MediaGridAdapter mediaGridAdapter;
    /**
     * Starts at 1; when it equals selectedCount after a send, deselectFirstMedia clears the grid
     * and resets it to 1.
     */
    public int mediaSelectionState;
    public int selectedCount;
    public RecyclerView mediaGridRecycler;
    public TextView selectedCountView;
    public File recordingFile;
    public RecentItemsAdapter mediaHolder;
    public BottomSheetDialog mediaDialog;
    public AttendeeAdapter uploadTracker;
    public MediaItemKey selectedMedia;
    public Chip hostsChip;
    public Chip privateChip;
    public Chip allChip;
    public final PendingEntryLookup mediaClickListener;
    public final com.google.firebase.messaging.r_2 refreshTask;
    public final PendingEntryLookup entryLookup;

    /**
     * Example: with chatMode 1 this returns hostsMessageCount, with 2 privateMessageCount, and
     * with 0, 3 or any other value it falls through to mainMessageCount.
     */
    public static int getCountForMode() {
        int i = chatMode;
        if (i == 1) {
            return hostsMessageCount;
        }
        if (i == 2)
            return privateMessageCount;
        return mainMessageCount;
    }

    /**
     * Exact, case-sensitive match, so "PNG", "gif" and "webp" all give false; GIFs are detected
     * separately in handleMediaUri.
     */
    public static boolean isImageExtension(String str) {
        return str.equals("png") || str.equals("jpg") || str.equals("jpeg") || str.equals("tiff") || str.equals("tif");
    }

    /**
     * Needs MeetingActivity.instance and its meeting_page_content view. When the instance is null,
     * getClass() throws and the outer catch only prints the trace, so no snackbar appears. The
     * duration -1 is Snackbar.LENGTH_SHORT.
     */
    public static void showSnackbar(String str) {
        try {
            MeetingActivity meetingActivity = MeetingActivity.instance;
            meetingActivity.getClass();
            try {
                com.google.android.material.snackbar.Snackbar.make(meetingActivity.findViewById(R.id.meeting_page_content), str, -1).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    static {
        // A maxMessageSize of 0 falls back to 20000000 bytes; any other value, e.g. 5000000, is
        // cast to int and used as it is. It is read once when the class loads, so later changes to
        // the session are not picked up.
        long j = UserSession.instance.maxMessageSize;
        maxVideoBytes = j == 0 ? 20000000 : (int) j;
    }

    /**
     * Closing needs no permission check. Opening requires READ_EXTERNAL_STORAGE
     * (checkSelfPermission 0 is granted); otherwise the permission is requested with code 55,
     * which onRequestPermissionsResult handles. A grant there starts the media loader but does not
     * open the panel.
     */
    public static void toggleMediaPanel(VideoMeetingChatFragment videoMeetingChatFragment) {
        if (videoMeetingChatFragment.isMediaPanelOpen) {
            videoMeetingChatFragment.isMediaPanelOpen = false;
            videoMeetingChatFragment.setBannerVisible(false);
        } else if (videoMeetingChatFragment.getContext() != null && ContextCompat.checkSelfPermission(videoMeetingChatFragment.getContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            videoMeetingChatFragment.isMediaPanelOpen = true;
            videoMeetingChatFragment.setBannerVisible(true);
        } else {
            ColorBlender.notePermissionRequest(videoMeetingChatFragment.getActivity());
            AppUtils.logDebugDetail("VideoMeetingChatFragment", "Requesting READ_EXTERNAL_STORAGE permission");
            videoMeetingChatFragment.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 55);
        }
    }

    /**
     * Never edits the adapter list in place: it copies the current mode's messages, removes the
     * item and publishes the copy through the repository LiveData. In private mode the whole
     * privateChatMessages map, with this recipient's list replaced, is posted again. Removal uses
     * equals, so only the first equal message is removed.
     */
    public static void removeMediaItem(VideoMeetingChatFragment videoMeetingChatFragment, ConversationMessage conversationMessage) {
        ArrayList arrayList = new ArrayList();
        int i = chatMode;
        if (i == 1) {
            arrayList.addAll(videoMeetingChatFragment.hostsAdapter.messages);
            arrayList.remove(conversationMessage);
            ((VideoMeetingsHelper) videoMeetingChatFragment.viewModel.repository.d).hostChatMessages.setValue(arrayList);
        } else if (i != 2) {
            arrayList.addAll(videoMeetingChatFragment.generalAdapter.messages);
            arrayList.remove(conversationMessage);
            ((VideoMeetingsHelper) videoMeetingChatFragment.viewModel.repository.d).chatMessages.setValue(arrayList);
        } else {
            arrayList.addAll(videoMeetingChatFragment.privateAdapters.get(videoMeetingChatFragment.currentRecipient).messages);
            arrayList.remove(conversationMessage);
            String recipient = videoMeetingChatFragment.currentRecipient;
            VideoMeetingsHelper store = (VideoMeetingsHelper) videoMeetingChatFragment.viewModel.repository.d;
            HashMap map = store.privateChatMessages;
            map.put(recipient, arrayList);
            store.privateChatMessagesData.setValue(map);
        }
    }

    /**
     * currentRecipient starts empty, so private lookups find nothing until selectRecipient runs.
     * The constructor also makes this fragment the static instance.
     */
    public VideoMeetingChatFragment(VideoMeeting videoMeeting) {
        String str = "";
        this.currentRecipient = str;
        this.mediaSelectionState = 1;
        this.selectedCount = 0;
        this.mediaClickListener = new PendingEntryLookup(this);
        this.refreshTask = new com.google.firebase.messaging.r_2(19, this);
        this.entryLookup = new PendingEntryLookup(this);
        this.session = videoMeeting;
        instance = this;
    }

    /**
     * Slides the media banner in from or out to the bottom edge (gravity 80) over 600 ms. The
     * transition has to begin before the visibility change, or the change would not be animated. 0
     * is VISIBLE and 8 is GONE.
     */
    public void setBannerVisible(boolean z) {
        Slide sVar = new Slide(80);
        sVar.setDuration(600L);
        sVar.addTarget(this.bannerView);
        TransitionManager.beginDelayedTransition((ViewGroup) this.bannerView.getParent(), sVar);
        this.bannerView.setVisibility(z ? 0 : 8);
    }

    /**
     * Starts an asynchronous FFmpeg re-encode of the video into an .mp4 in the app's external DCIM
     * folder, named from the current time in yyyyMMdd_HHmmss form. The input path comes from the
     * MediaStore _data column; when that column is absent, the input stays empty. The result goes
     * to FfmpegResultCallback with this fragment and the source uri, and this method returns
     * before encoding ends.
     */
    public final void compressVideo(Uri uri) {
        String str = "";
        new MediaMetadataRetriever().setDataSource(getContext(), uri);

        ObjectHolder.getInstance().addToSharedList(uri);
        try {
            // Creates the folder when it is missing; any failure here is only printed, which
            // leaves recordingFile as it was.
            File externalFilesDir = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
            File file = new File(externalFilesDir.getAbsolutePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            this.recordingFile = new File(file, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp4");
            this.recordingFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] strArr = {"_data"};
        // Assumes the resolver returns a cursor; the _data value of the first row, if present,
        // becomes the FFmpeg input path.
        Cursor query = getContext().getContentResolver().query(uri, strArr, null, null, null);
        if (query.moveToFirst()) {
            int columnIndex = query.getColumnIndex(strArr[0]);
            if (columnIndex >= 0) {
                AppUtils.logDebugDetail("Successful file query", query.getString(columnIndex));
                str = query.getString(columnIndex);
            }
        }
        query.close();
        String path = this.recordingFile.getPath();
        // The limit in bytes, so 20000000 gives "20000000" and 500000 gives "500000".
        String str2 = String.valueOf(maxVideoBytes);
        com.microsoft.graph.models.a_2.s("Max size: ", str2, "Video compression");
        FfmpegResultCallback callback = new FfmpegResultCallback();
        callback.host = this;
        callback.payload = uri;
        // -y overwrites the output, libx264 encodes the video, -fs stops writing once the output
        // reaches the byte limit, and the scale filter fixes the height at 720 and computes the
        // width from the aspect ratio, rounded down to an even number. For a 1920x1080 source:
        // oh*a = 720*16/9 = 1280, trunc(1280/2)*2 = 1280.
        com.arthenica.mobileffmpeg.FFmpeg.executeAsync(new String[]{"-y", "-i", str, "-vcodec", "libx264", "-fs", str2, "-vf", "scale=trunc(oh*a/2)*2:720", path}, callback);
    }

    /**
     * Returns null in private mode when currentRecipient has no adapter yet; refresh checks for
     * that case.
     */
    public ChatAdapter getCurrentAdapter() {
        int i = chatMode;
        if (i == 1) {
            return this.hostsAdapter;
        }
        if (i == 2) {
            return this.privateAdapters.get(this.currentRecipient);
        }
        return this.generalAdapter;
    }

    /**
     * Mode 1 gives "hosts" followed by ApiClient.md5Hex of the meeting's chatSessionId, mode 2 a
     * private id, and any other mode the chatSessionId itself. The "hosts" prefix and the
     * "_private" infix are what addMessageToList later searches for to route a message back to the
     * right list.
     */
    public String getSessionId(int i) {
        if (i == 1) {
            return "hosts".concat(ApiClient.md5Hex(this.session.chatSessionId));
        }
        if (i != 2) {
            return this.session.chatSessionId;
        }
        // Without an existing private session, derive one from the sorted participant ids.
        String concat = (getFirstMediaPath().equals("") ? this.session.chatSessionId + "_private" + ApiClient.md5Hex(sortAndConcat(MeetingActivity.localAttendee.attendeeId, this.currentRecipient, this.session.domain)) : getFirstMediaPath());
        com.microsoft.graph.models.a_2.s("Private message session id: ", concat, "VideoMeetingChatFragment");
        return concat;
    }

    /**
     * Puts the local attendee id, the other attendee id and the domain into one list, sorts it
     * with ContactComparator, folds the items together through a_2.c starting from an empty
     * string, then strips every comma from the result.
     */
    private String sortAndConcat(String str, String str2, String str3) {
        String str4 = "";
        ArrayList arrayList = new ArrayList();
        arrayList.add(str);
        arrayList.add(str2);
        arrayList.add(str3);
        arrayList.sort(new ContactComparator(13, this));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            str4 = com.microsoft.graph.models.a_2.c(str4, (String) it.next());
        }
        return str4.replaceAll(",", "");
    }

    /**
     * Returns the session id stored on the first message of the current recipient's private
     * adapter. It returns an empty string when there is no recipient, adapter, message or session
     * id, and getSessionId takes that empty result as the signal to derive a new id.
     */
    public String getFirstMediaPath() {
        ConversationMessage message;
        ChatAdapter chatAdapter;
        String str = "";
        String str2 = this.currentRecipient;
        if (str2 == null || str2.equals(str) || (chatAdapter = this.privateAdapters.get(this.currentRecipient)) == null || chatAdapter.messages.size() <= 0 || (message = chatAdapter.getMessage(0)) == null || message.sessionId == null) {
            return str;
        }
        return message.sessionId;
    }

    /**
     * Reads in 8192-byte chunks and checks the size before each read, so reading stops at the end
     * of the stream or on the first chunk that pushes the total past maxVideoBytes. With the
     * 20000000 default, a 15 MB file is read fully and returned as Base64 (flag 0, DEFAULT). A 25
     * MB file stops after at most 20008192 bytes, compressVideo is started and an empty string is
     * returned. Any exception also gives an empty string.
     */
    public String encodeMediaToBase64(Uri uri) {
        try {
            InputStream openInputStream = getContext().getContentResolver().openInputStream(uri);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while (byteStream.size() <= maxVideoBytes && (count = openInputStream.read(buffer)) != -1) {
                byteStream.write(buffer, 0, count);
            }
            openInputStream.close();
            long available = byteStream.size();
            AppUtils.logDebugDetail("Video size", available + " bytes");
            // The size is the number of bytes read from the stream, which stops once the limit is
            // passed.
            if (available <= maxVideoBytes) {
                return Base64.encodeToString(byteStream.toByteArray(), 0);
            }
            compressVideo(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True when the message is less than 60000 ms later than the one before it in the current
     * adapter, with both timestamps parsed as GMT yyyy-MM-dd HH:mm:ss. Example: 10:01:20 after
     * 10:00:50 gives 30000 and true, although the minutes differ. A message dated before its
     * predecessor also gives true, because the difference is negative. Position 0 or an unparsable
     * timestamp gives false.
     */
    public boolean isSameMinuteAsPrevious(ConversationMessage conversationMessage, int i) {
        if (i <= 0) {
            return false;
        }
        ConversationMessage message = getCurrentAdapter().getMessage(i - 1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String str = conversationMessage.timestamp;
        String str2 = message.timestamp;
        try {
            Date parse = simpleDateFormat.parse(str);
            Date parse2 = simpleDateFormat.parse(str2);
            return parse.getTime() - parse2.getTime() < 60000;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Skips when the meeting has no chat session id or the fragment is not resumed; otherwise it
     * submits MarkAsReadTask to backgroundExecutor.
     */
    public void refreshMessages() {
        String chatSessionId = session.chatSessionId;
        if (chatSessionId == null || chatSessionId.equals("") || !isResumed) {
            return;
        }
        backgroundExecutor.submit(new MarkAsReadTask(this));
    }

    /**
     * Hides the loading spinner (4 is INVISIBLE) even when nothing came back; a non-null message
     * is added at the start of the current adapter.
     */
    public void showLoadedMessage(ConversationMessage conversationMessage) {
        progressBar.setVisibility(4);
        if (conversationMessage != null) {
            getCurrentAdapter().prependMessage(conversationMessage);
        }
    }

    /**
     * Calls refreshMessages first, then records the current adapter's size under the active mode,
     * which getCountForMode returns later. In private mode this needs an adapter for
     * currentRecipient.
     */
    public void refreshCounts() {
        refreshMessages();
        int i = chatMode;
        if (i == 1) {
            hostsMessageCount = getCurrentAdapter().messages.size();
        } else if (i != 2) {
            mainMessageCount = getCurrentAdapter().messages.size();
        } else {
            privateMessageCount = getCurrentAdapter().messages.size();
        }
    }

    /**
     * str is the label or path kept with the upload, and str2 is the extension used when the
     * content type maps to none.
     */
    public void handleMediaUri(Uri uri, String str, String str2) {
        if (uri == null) {
            return;
        }
        AppUtils.logDebugDetail("VideoMeetingChatFragment", "Gallery uri" + uri.getPath());
        ContentResolver contentResolver = requireContext().getContentResolver();
        // Maps the resolver's MIME type to an extension, e.g. image/png to png, and falls back to
        // str2 when there is none.
        String mimeTypeFromExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
        if (mimeTypeFromExtension == null) {
            mimeTypeFromExtension = str2;
        }
        AppUtils.logDebugDetail("Mime type", mimeTypeFromExtension);
        if (getContext() != null) {
            // Builds a placeholder so the media shows in the chat at once. Its session id comes
            // from the active mode, so addMessageToList files it in the same list the user is
            // viewing.
            String messageId = ColorBlender.currentTimestamp(getContext());
            String aor = UserSession.getAor();
            String str3 = getSessionId(chatMode);
            UserSession userSession = UserSession.instance;
            ConversationMessage conversationMessage = new ConversationMessage(messageId, "chat-media", "media", aor, "", str3, this.session.chatSessionId);

            AppUtils.logDebugDetail("CreateNewMessageWithThumbnail", "Path: " + str + ", Mime type: " + mimeTypeFromExtension);
            // Anything that is neither a listed image extension nor a GIF is marked as video; e.g.
            // "webp" gives isImage false and isVideo true, even though its upload below takes the
            // image route.
            conversationMessage.isGif = mimeTypeFromExtension.contains("gif");
            boolean z = isImageExtension(mimeTypeFromExtension) || conversationMessage.isGif;
            conversationMessage.isImage = z;
            conversationMessage.isVideo = !z;

            conversationMessage.mediaUri = uri;
            // "jpg" is normalised to "jpeg"; other extensions are kept as they are.
            conversationMessage.mimeSubtype = mimeTypeFromExtension.contains("jpg") ? "jpeg" : mimeTypeFromExtension;
            conversationMessage.flagged = true;
            // The duplicate check depends on ConversationMessage.equals, and this list is shared
            // across instances.
            ArrayList<ConversationMessage> arrayList = pendingMediaList;
            if (!arrayList.contains(conversationMessage)) {
                arrayList.add(conversationMessage);
            }
            addMessageToList(conversationMessage);
        }
        // Dispatch order matters: GIFs first, then images with a listed extension, then other
        // image content types, and everything else is encoded here on the calling thread. This
        // step runs even when getContext() was null and no placeholder was made.
        try {
            if (mimeTypeFromExtension.equals("gif")) {
                backgroundExecutor.submit(new ChatTaskRunner(this, 23, uri));
                return;
            }
            if (isImageExtension(mimeTypeFromExtension) && contentResolver.getType(uri).contains("image")) {
                // The last argument is 0 for a listed extension and 1 (below) for an image content
                // type whose extension is not listed, such as webp.
                backgroundExecutor.submit(new ImageUploadTask(this, uri, str, 0));
                return;
            } else if (!isImageExtension(mimeTypeFromExtension) && contentResolver.getType(uri).contains("image")) {
                backgroundExecutor.submit(new ImageUploadTask(this, uri, str, 1));
                return;
            } else {
                // An empty result means the file was too big (compression was started instead) or
                // could not be read, so nothing is sent now.
                String str4 = encodeMediaToBase64(uri);
                if ((str4 == null ? "" : str4).equals("")) {
                    return;
                }
                if (!lastEncodedMedia.equals(str4)) {
                    uploadMedia(uri, str4, mimeTypeFromExtension);
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the uri as pending in ObjectHolder before it queues SendMmsTask with the Base64
     * payload str and the extension str2, so the entry already exists when the task runs.
     */
    public void uploadMedia(Uri uri, String str, String str2) {
        ObjectHolder.getInstance().addToPendingList(uri);
        backgroundExecutor.submit(new SendMmsTask(this, "", "", str, "chat-media", str2, uri));
    }

    /**
     * Takes the oldest selection, clears its tick and highlight if its cell is on screen, removes
     * it from the map and sends it through handleMediaUri. Cells that are off screen keep their
     * look until they are bound again. When the map is null or empty, nothing happens.
     */
    public void deselectFirstMedia() {
        LinkedHashMap<MediaItemKey, Integer> linkedHashMap = this.selectedMediaMap;
        if (linkedHashMap == null || linkedHashMap.isEmpty()) {
            return;
        }
        this.selectedCountView.setVisibility(4);
        AppUtils.logDebugDetail("VideoMeetingChatFragment", "Selected Media Size: " + this.selectedMediaMap.size());
        AppUtils.logDebugDetail("VideoMeetingChatFragment", "Size before removal: " + this.selectedMediaMap.size());
        Map.Entry<MediaItemKey, Integer> next = this.selectedMediaMap.entrySet().iterator().next();
        MediaItemKey key = next.getKey();
        this.selectedMedia = key;
        SelectableMediaViewHolder mediaViewHolder = (SelectableMediaViewHolder) this.mediaGridRecycler.findViewHolderForAdapterPosition(next.getValue().intValue());
        if (mediaViewHolder != null) {
            mediaViewHolder.isSelected = false;
            mediaViewHolder.container.setBackgroundColor(getResources().getColor(R.color.transparent));
            mediaViewHolder.checkIcon.setVisibility(4);
        }
        this.selectedMediaMap.remove(key);
        AppUtils.logDebugDetail("VideoMeetingChatFragment", "Size after removal: " + this.selectedMediaMap.size());
        ContentResolver contentResolver = requireContext().getContentResolver();
        handleMediaUri(key.uri, key.label, MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(key.uri)));
        // Example: with one item selected, selectedCount is 1 and the state starts at 1, so after
        // that item is sent the grid list is emptied and the state reset to 1.
        if (this.mediaSelectionState == this.selectedCount) {
            this.mediaGridAdapter.submitList(new ArrayList<>());
            this.mediaSelectionState = 1;
        }
    }

    /**
     * Ignores a null attendee or id. The new adapter is shown through getCurrentAdapter, so it
     * appears only when chatMode is already 2. The recipient panel is then hidden and the toolbar
     * is titled with the attendee's name.
     */
    public void selectRecipient(Attendee attendee) {
        if (attendee == null || attendee.attendeeId == null) {
            return;
        }
        this.currentRecipient = attendee.attendeeId;
        if (!this.privateAdapters.containsKey(attendee.attendeeId)) {
            this.privateAdapters.put(this.currentRecipient, new ChatAdapter(new ArrayList(), requireActivity(), new CallManager(), this, this, false, false));
        }
        chatRecyclerView.setAdapter(getCurrentAdapter());
        setPanelVisible(false);
        toolbar.setVisibility(0);
        toolbar.setTitle(attendee.name);
    }

    /**
     * The two layouts exclude each other: true shows the recipient selection and hides the chat,
     * and false does the reverse.
     */
    public void setPanelVisible(boolean z) {
        this.mainLayout.setVisibility(z ? 8 : 0);
        this.selectionLayout.setVisibility(z ? 0 : 8);
    }

    /**
     * refreshMessages runs for every incoming message, including the participant add and remove
     * notifications that are dropped right after.
     */
    public void onIncomingMessage(ConversationMessage conversationMessage) {
        refreshMessages();
        String str = conversationMessage.type;
        if (str.equals("chat-participant-remove-notification") || str.equals("chat-participant-add-notification")) {
            return;
        }
        boolean isChat = str.equals("chat");
        String str2 = conversationMessage.fromUid;
        // Messages the local user sent are already in the list.
        if ((!isChat || !str2.contains(UserSession.getSubscriberUser()))
                && (!str.equals("sms") || !str2.contains(UserSession.getSubscriberUser()))
                && (!str.equals("chat-media") || !str2.contains(UserSession.getSubscriberUser()))
                && (!str.equals("mms") || !str2.contains(UserSession.getSubscriberUser()))) {
            // Example: a "chat" message whose fromUid contains the subscriber user is skipped. The
            // same message from anyone else, or a message of any type outside the four listed even
            // from the user, is added and triggers vibration event 7.
            addMessageToList(conversationMessage);
            AppPrefsUtils.vibrateForEvent(7, getContext());
        }
    }

    @Override
    public void onUriReceived(Uri uri) {
        ConversationMessage conversationMessage;
        Iterator<ConversationMessage> it = pendingMediaList.iterator();
        while (true) {
            if (!it.hasNext()) {
                conversationMessage = null;
                break;
            }
            ConversationMessage next = it.next();
            if (next.mediaUri.equals(uri)) {
                conversationMessage = next;
                break;
            }
        }
        ObjectHolder objectHolder = ObjectHolder.getInstance();
        ArrayList sharedMediaList;
        synchronized (objectHolder) {
            sharedMediaList = (ArrayList) objectHolder.tertiary;
        }
        Iterator it2 = sharedMediaList.iterator();
        MediaAttachment mediaAttachment;
        while (true) {
            if (!it2.hasNext()) {
                mediaAttachment = null;
                break;
            }
            mediaAttachment = (MediaAttachment) it2.next();
            if (mediaAttachment.uri.equals(uri)) {
                break;
            }
        }
        LayoutInflater layoutInflater = getLayoutInflater();
        View inflate = layoutInflater.inflate(R.layout.media_preview_option, null);
        RelativeLayout relativeLayout = inflate.findViewById(R.id.mms_send_media_button);
        RelativeLayout relativeLayout2 = inflate.findViewById(R.id.mms_cancel_media_button);

        relativeLayout.setOnClickListener(new ClickDispatchListener(this, conversationMessage, mediaAttachment, 12));
        relativeLayout2.setOnClickListener(new ActionClickListener(this, 12, conversationMessage));
        this.mediaDialog.setContentView(inflate);
        this.mediaDialog.setOnCancelListener(new CancelDispatchListener(5, this));
        this.mediaDialog.setOnDismissListener(new DismissDispatchListener(4, this));
        this.mediaDialog.getBehavior().addBottomSheetCallback(new BehaviorCallback(5, this));
        this.mediaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.mediaDialog.show();
    }

    @Override
    public void onSelectionChanged(LinkedHashMap linkedHashMap) {
        this.selectedMediaMap = linkedHashMap;
        this.selectedCount = linkedHashMap.size();
        if (linkedHashMap.size() > 0) {
            this.selectedCountView.setVisibility(0);
            this.selectedCountView.setText("" + linkedHashMap.size());
            return;
        }
        this.selectedCountView.setVisibility(4);
    }

    @Override
    public void refresh() {
        if (getCurrentAdapter() == null) {
            return;
        }
        // Hides the timestamp of own messages sent within a minute of the previous one.
        for (int j = getCurrentAdapter().messages.size() - 2; j >= 0; j--) {
            RecyclerView.ViewHolder viewHolder = chatRecyclerView.findViewHolderForAdapterPosition(j);
            ConversationMessage message = getCurrentAdapter().getMessage(j);
            if (viewHolder != null && message != null) {
                int i = viewHolder.getItemViewType();
                if (i == 0) {
                    if (message.fromUid.contains(UserSession.getSubscriberUser()) && isSameMinuteAsPrevious(message, j)) {
                        ((ConversationViewHolder) viewHolder).itemView.findViewById(R.id.message_time_text).setVisibility(8);
                    }
                } else if (i == 2 && message.fromUid.contains(UserSession.getSubscriberUser()) && isSameMinuteAsPrevious(message, j)) {
                    ((AttachmentViewHolder) viewHolder).itemView.findViewById(R.id.media_time_text).setVisibility(8);
                }
            }
        }
    }

    @Override
    public void handle(InputContentInfoCompat content) {
        content.requestPermission();
        Uri uri = content.getContentUri();
        ContentResolver contentResolver = getContext().getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
        handleMediaUri(uri, uri.getPath(), extension);
    }

    @Override
    public void onCreate(Bundle bundle) {
        AppUtils.logDebugDetail("VideoMeetingChatFragment", "onCreate");
        super.onCreate(bundle);
        new ViewModelProvider(requireActivity()).get(MmsItemViewModel.class).mmsItems.observe(this, new ChatDataObserver(this, 1));
        this.viewModel = new ViewModelProvider(requireActivity()).get(ChatReadViewModel.class);
        this.viewModel.repository.setMeeting(this.session);
        ((VideoMeetingsHelper) this.viewModel.repository.d).chatMessages.observe(this, new ChatDataObserver(this, 2));
        ((VideoMeetingsHelper) this.viewModel.repository.d).hostChatMessages.observe(this, new ChatDataObserver(this, 3));
        this.viewModel.repository.getParticipants().observe(this, new ChatDataObserver(this, 4));
        ((VideoMeetingsHelper) this.viewModel.repository.d).privateChatMessagesData.observe(this, new ChatDataObserver(this, 0));
        this.mediaDialog = new BottomSheetDialog(requireContext());
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE") == 0) {
            new TaskThread(3, getActivity()).start();
        }
        setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        AppUtils.logDebugDetail("VideoMeetingChatFragment", "onCreateView");
        instance = this;
        View inflate = layoutInflater.inflate(R.layout.video_meeting_chat_fragment, viewGroup, false);
        this.mediaGridRecycler = inflate.findViewById(R.id.message_media_grid_recycler);
        RichContentEditText editText = inflate.findViewById(R.id.etmessage);
        this.messageEditText = editText;
        editText.setCallback(this);
        this.selectedCountView = inflate.findViewById(R.id.message_selected_items_count);
        ImageView imageView = inflate.findViewById(R.id.message_media_settings_view);
        this.bannerView = inflate.findViewById(R.id.message_media_view_layout);
        RelativeLayout sendButton = inflate.findViewById(R.id.button_chat_send);
        progressBar = inflate.findViewById(R.id.authentication_error_progress_bar);
        // When MMS is off or UserSession.supportsApi41() is false, both the media settings button
        // and button_chat_send are hidden (8, GONE).
        if (!UserSession.instance.mmsEnabled || !UserSession.supportsApi41()) {
            imageView.setVisibility(8);
            sendButton.setVisibility(8);
        }
        sendButton.setOnClickListener(new ChatClickListener(this, 0));
        imageView.setOnClickListener(new ChatClickListener(this, 1));
        this.generalAdapter = new ChatAdapter(new ArrayList(), requireActivity(), new CallManager(), this, this, false, false);
        this.hostsAdapter = new ChatAdapter(new ArrayList(), requireActivity(), new CallManager(), this, this, false, false);

        chatRecyclerView = inflate.findViewById(R.id.recycler_view_audit_log);
        getContext();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setReverseLayout(false);
        chatRecyclerView.setLayoutManager(linearLayoutManager);
        chatRecyclerView.setHasFixedSize(false);
        chatRecyclerView.setAdapter(this.generalAdapter);
        chatRecyclerView.addOnScrollListener(new ScrollListener(5, this));
        this.mediaGridAdapter = new MediaGridAdapter(this);
        RecyclerView recyclerView = this.mediaGridRecycler;
        getContext();
        // Two rows that scroll horizontally (orientation 0).
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, 0, false));
        this.mediaGridRecycler.setHasFixedSize(true);
        this.mediaGridRecycler.setAdapter(this.mediaGridAdapter);
        Button button = inflate.findViewById(R.id.button_done);
        button.setOnClickListener(new ChatClickListener(this, 2));
        Chip chip = inflate.findViewById(R.id.chip_hosts);
        this.hostsChip = chip;
        chip.setOnClickListener(new ChatClickListener(this, 3));
        this.hostsChip.setOnCheckedChangeListener(new ChatChipCheckListener(this, 0));
        Chip chip2 = inflate.findViewById(R.id.chip_private);
        this.privateChip = chip2;
        chip2.setOnClickListener(new ChatClickListener(this, 4));
        this.privateChip.setOnCheckedChangeListener(new ChatChipCheckListener(this, 1));
        Chip chip3 = inflate.findViewById(R.id.chip_all);
        this.allChip = chip3;
        chip3.setOnClickListener(new ChatClickListener(this, 5));
        this.allChip.setOnCheckedChangeListener(new ChatChipCheckListener(this, 2));
        this.mainLayout = inflate.findViewById(R.id.main_layout);
        this.selectionLayout = inflate.findViewById(R.id.recipient_layout);
        LinearLayout linearLayout = inflate.findViewById(R.id.chat_choices);
        TextInputEditText textInputEditText = linearLayout.findViewById(R.id.etsearch);
        textInputEditText.setOnFocusChangeListener(new FocusListener(2, this));
        textInputEditText.addTextChangedListener(new SearchTextWatcher(5, this));
        this.hostListRecycler = linearLayout.findViewById(R.id.hosts_list);
        this.hostListRecycler.setHasFixedSize(true);
        RecyclerView recyclerView2 = this.hostListRecycler;
        getContext();
        recyclerView2.setLayoutManager(new LinearLayoutManager(getContext()));
        this.privateListRecycler = linearLayout.findViewById(R.id.private_list);
        this.privateListRecycler.setHasFixedSize(true);
        RecyclerView recyclerView3 = this.privateListRecycler;
        getContext();
        recyclerView3.setLayoutManager(new LinearLayoutManager(getContext()));
        this.toolbar = inflate.findViewById(R.id.toolbar_recipient);
        this.toolbar.setNavigationIcon(R.drawable.ic_keyboard_backspace_black_24dp);
        this.toolbar.setNavigationOnClickListener(new ChatClickListener(this, 6));
        return inflate;
    }

    @Override
    public void onPause() {
        super.onPause();
        setBannerVisible(false);
        progressBar.setVisibility(4);
        savedScrollState = 0;
        Activity requireActivity = requireActivity();
        if (requireActivity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) requireActivity.getSystemService("input_method");
            inputMethodManager.hideSoftInputFromWindow(requireActivity.getCurrentFocus().getWindowToken(), 0);
        }
        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        if (i != 55) {
            return;
        }
        if (iArr.length > 0 && strArr[0].equals("android.permission.READ_EXTERNAL_STORAGE") && iArr[0] == 0) {
            new TaskThread(3, getActivity()).start();
            return;
        }
        String string = getString(R.string.mms_grant_media_access_dialog_title);
        String string2 = getString(R.string.mms_grant_media_access_dialog_message);
        // Fills the appname placeholder in the message text.
        String replaceAll = string2.replaceAll("appname", "Acme Link+");
        if (getContext() != null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setTitle(string);
            builder.setMessage(replaceAll);
            builder.setPositiveButton(getString(R.string.permission_grant_access_dialog_settings_option), new PermissionDialogClickListener(this, 1));
            builder.setNegativeButton(getString(R.string.keep_signed_out_dialog_cancel), new PermissionDialogClickListener(this, 0));
            builder.setCancelable(true);
            builder.show();
        }
    }

    @Override
    public void onResume() {
        AppUtils.logDebugDetail("VideoMeetingChatFragment", "onResume");
        instance = this;
        isResumed = true;
        super.onResume();
    }

    /**
     * Only publishes a new list and never edits an adapter directly; a message without a session
     * id matches no branch and is dropped.
     */
    public void addMessageToList(ConversationMessage conversationMessage) {
        ArrayList arrayList = new ArrayList();
        String str = conversationMessage.sessionId;
        int i;

        // The session id tells which list the message belongs to.
        if (str == null) {
            i = -1;
        } else if (str.contains("hosts")) {
            i = 1;
        } else if (str.contains("private")) {
            i = 2;
        } else {
            i = 0;
        }

        if (i == 0) {
            arrayList.addAll(this.generalAdapter.messages);
            if (!arrayList.contains(conversationMessage)) {
                arrayList.add(conversationMessage);
            }
            ((VideoMeetingsHelper) this.viewModel.repository.d).chatMessages.setValue(arrayList);
        } else if (i == 1) {
            arrayList.addAll(this.hostsAdapter.messages);
            if (!arrayList.contains(conversationMessage)) {
                arrayList.add(conversationMessage);
            }
            ((VideoMeetingsHelper) this.viewModel.repository.d).hostChatMessages.setValue(arrayList);
        } else if (i == 2) {
            HashMap<String, ChatAdapter> adapters = this.privateAdapters;
            // If no private adapter's session id matches, the message is dropped, so a private
            // message only lands once selectRecipient has made an adapter for that conversation.
            String recipient = findPrivateRecipient(str);
            if (recipient != null && adapters.get(recipient) != null) {
                arrayList.addAll(adapters.get(recipient).messages);
                if (!arrayList.contains(conversationMessage)) {
                    arrayList.add(conversationMessage);
                }
                VideoMeetingsHelper store = (VideoMeetingsHelper) this.viewModel.repository.d;
                HashMap map = store.privateChatMessages;
                map.put(recipient, arrayList);
                store.privateChatMessagesData.setValue(map);
            }
        }
    }

    /**
     * For each private adapter, the expected id is the session id of its first message or, for an
     * empty adapter, the same id getSessionId would derive for that attendee. The first key whose
     * id equals sessionId is returned, and no match gives null. HashMap order is unspecified, so
     * with two matches either key could be returned.
     */
    private String findPrivateRecipient(String sessionId) {
        for (Map.Entry<String, ChatAdapter> entry : this.privateAdapters.entrySet()) {
            ChatAdapter adapter = entry.getValue();
            ConversationMessage first = adapter.messages.size() > 0 ? adapter.getMessage(0) : null;
            String id = (first != null && first.sessionId != null) ? first.sessionId : this.session.chatSessionId + "_private" + ApiClient.md5Hex(sortAndConcat(MeetingActivity.localAttendee.attendeeId, entry.getKey(), this.session.domain));
            if (sessionId.equals(id)) {
                return entry.getKey();
            }
        }
        return null;
    }
}
