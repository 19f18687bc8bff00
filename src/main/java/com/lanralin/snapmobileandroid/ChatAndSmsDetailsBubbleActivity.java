/*
 * Runs one conversation screen that shows, loads and sends chat, SMS and MMS messages for a single
 * session. Most of its state lives in static fields, which the static helpers here and other
 * classes read. onCreate reads the launch extras, normalises the participants and contact number,
 * chooses chat or SMS mode with isSmsConversation, wires the adapters and listeners, starts the
 * first load and attaches event listeners to the shared socket. onResume rebuilds the toolbar
 * menu, restores or reloads messages and reconnects; onPause disconnects and onDestroy detaches
 * the listeners. Text goes out through onSendClicked as a URL-encoded query string run by a
 * SessionUpdateRunnable on LinphoneActivity.executor. Media goes through handlePickedMedia, which
 * adds a flagged placeholder and then dispatches by type; oversized videos are handed to FFmpeg.
 */
package com.lanralin.snapmobileandroid;

import androidx.core.app.NotificationManagerCompat;

import app.decor.ScrollListener;

import app.colors.ContactRepository;

import app.util.CallIdMapper;

import io.socket.client.Socket;
import app.socket.ServerSockets;

import app.chat.tasks.ActivityActionRunnable;
import app.chat.tasks.CancelDispatchListener;
import app.chat.tasks.ChatClickListener;
import app.chat.tasks.ChatEventListener;
import app.chat.tasks.ChatTaskRunner;
import app.chat.tasks.ClickDispatchListener;
import app.chat.tasks.DeferredActionRunnable;
import app.chat.tasks.DialogClickListener;
import app.chat.tasks.DismissDispatchListener;
import app.chat.tasks.ImageSendRunnable;
import app.chat.tasks.JsonResponseListener;
import app.chat.tasks.LiveDataObserver;
import app.chat.tasks.MediaLoadRunnable;
import app.chat.tasks.SessionUpdateRunnable;

import app.crypto.keys.StringBuilders;

import androidx.transition.Slide;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.adapters.AttachmentViewHolder;
import app.adapters.ChatAdapter;
import app.adapters.ConversationViewHolder;
import app.adapters.MediaGridAdapter;
import app.adapters.SelectionListener;
import app.adapters.SelectableMediaViewHolder;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.r_2;
import com.lanralin.snapmobileandroid.objects.AvlTree;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.objects.ListenerTag;
import com.lanralin.snapmobileandroid.objects.MediaAttachment;
import com.lanralin.snapmobileandroid.objects.ObjectHolder;
import com.lanralin.snapmobileandroid.objects.RingingStopListener;
import com.lanralin.snapmobileandroid.objects.Refreshable;
import com.lanralin.snapmobileandroid.objects.ResponseHandler;
import com.lanralin.snapmobileandroid.objects.UriListener;
import com.lanralin.snapmobileandroid.objects.WeakDrawableSpan;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyFirebaseMessagingService;
import com.lanralin.snapmobileandroid.utilities.uicomponents.RichContentEditText;

import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.DirectoryFilter;
import app.callhistory.MediaItemKey;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import androidx.appcompat.view.ContextThemeWrapper;

import app.ui.ActionClickListener;

import com.google.android.material.snackbar.Snackbar;

import refresh.MessageRefreshTask;

import com.arthenica.mobileffmpeg.FFmpeg;

import androidx.lifecycle.ViewModelProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import app.viewmodel.DialogStateViewModel;
import app.viewmodel.MmsItemViewModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import app.logging.AppUtils;

import app.util.ColorBlender;
import executor.TaskThread;

/**
 * The implemented interfaces let the adapters, the rich input field and background tasks call back
 * into this instance. onCreate passes the activity to the ChatAdapter four times and registers it
 * as the input field's callback.
 */
public class ChatAndSmsDetailsBubbleActivity extends AppCompatActivity implements SelectionListener,
        RingingStopListener, ListenerTag, Refreshable, UriListener, ResponseHandler
{
    /**
     * Mirrors the size of messageAdapter.messages. onMediaLoaded, updateChatState and
     * onMessagesReceived copy it from the adapter; it is not read back here.
     */
    public static int messageCount;
    /**
     * Reset to 0 in onPause.
     */
    public static int scrollPosition;
    /**
     * Id of the open session, shared statically. It comes from the "id" extra or, when that is
     * missing, from ConversationSession.markSessionRead. An empty string stops refreshMessages and
     * the session scan in onCreate, but a null value passes those checks.
     */
    public static String sessionId;
    /**
     * Destination used when participants is null. It is taken from the "number" extra, replaced by
     * the matched session's address in onCreate, and then passed through formatContactNumber, so a
     * long "user@domain" value is kept without its domain.
     */
    public static String contactNumber;
    /**
     * Static, so after a second onCreate it points at the newest instance's list.
     * onMessagesReceived, onSendClicked and onResume scroll it.
     */
    public static RecyclerView messageList;
    /**
     * Normalised participant list from formatParticipants. Null means a one-to-one conversation;
     * onCreate sets isGroupChat when it is non-empty. Sending, title building and number selection
     * all branch on it being null.
     */
    public static ArrayList<String> participants;
    /**
     * Value of the "smsani" extra. formatParticipants substitutes it for any participant that
     * contains the subscriber user.
     */
    public static String smsAni;
    /**
     * Last Base64 video string handed to sendMmsMedia. handlePickedMedia returns without sending
     * when a new video encodes to exactly this string, or when this field is null. It starts as
     * "", which handlePickedMedia never sends.
     */
    public static String lastEncodedMedia = "";
    /**
     * Set in onCreate and onResume and cleared unconditionally in onDestroy. updateChatState reads
     * it to reach the adapter from static code.
     */
    public static ChatAndSmsDetailsBubbleActivity instance;
    /**
     * Created once by ServerSockets.createSocket and kept across activity instances. onResume
     * connects it and onPause disconnects it.
     */
    public static Socket socket;
    /**
     * Evaluated when the class is first loaded and again in onCreate, once UserSession.instance is
     * set. A non-numeric limit string throws NumberFormatException during class
     * initialisation. An empty string falls back to 1,000,000 bytes.
     */
    public static int maxVideoSize = UserSession.instance != null && !UserSession.instance.maxMmsSize.equals("") ? Integer.parseInt(
            UserSession.instance.maxMmsSize) : 1000000;
    /**
     * Upload limit in bytes for non-SMS videos, used by encodeVideoBase64 and compressVideo. A
     * limit of 0 on the session falls back to 20,000,000. onCreate recomputes it after loading the
     * user.
     */
    public static int maxUploadSize = UserSession.instance == null || UserSession.instance.maxMessageSize == 0 ? 20000000 :
            (int) UserSession.instance.maxMessageSize;
    /**
     * When true, the next onResume skips refreshMessages unless the launching notification still
     * has pending ids. onResume always resets it to false afterwards.
     */
    public static boolean skipRefreshOnResume = false;
    /**
     * True only between onResume and onPause. refreshMessagesIfResumed submits a refresh task only
     * while it is set.
     */
    public static boolean isResumed = false;
    /**
     * Media placeholders created by createMediaMessage. onUriReceived finds the one whose mediaUri
     * equals a given URI; a URI is added only if contains reports it absent.
     */
    public static final ArrayList pendingMessages = new ArrayList();
    /**
     * Starts true and is cleared by the first onMessagesReceived.
     */
    public static boolean firstLoad = true;
    /**
     * Set by onResume for SMS group chats that no own number can serve; the input field is then
     * disabled.
     */
    public boolean readOnly;
    /**
     * Taken from the "from_uid" extra and overwritten by every updateMuteMenuItem call.
     */
    public String fromUid;
    /**
     * Absolute path of the camera output file, set by createImageFile. onActivityResult passes it,
     * with captureUri, to createMediaMessage for request code 1.
     */
    public String capturePath;
    public Uri captureUri;
    public ImageView attachImage;
    public TextView selectedCountView;
    public View bottomBar;
    /**
     * Key of the item most recently taken from selectedMediaMap by sendNextSelectedMedia.
     */
    public MediaItemKey selectedMedia;
    /**
     * Group title from the "notification_session_name" extra. When it is null or empty, the title
     * is built by getParticipantNames instead.
     */
    public String notificationSessionName;
    public ProgressBar progressBar;
    public RelativeLayout attachContainer;
    public RelativeLayout smsBanner;
    public Snackbar snackbar;
    public Toolbar toolbar;
    /**
     * Bottom sheet created once in onCreate with a themed context. onUriReceived replaces its
     * content view and listeners on every call.
     */
    public BottomSheetDialog dialog;
    public DialogStateViewModel messageViewModel;
    /**
     * Message whose media link is being fetched. onMediaUrlReceived fills its mediaUri and id and
     * then delivers it through onNewMessage.
     */
    public ConversationMessage pendingMessage;
    public SharedPreferences prefs;
    public File videoFile;
    /**
     * Session from ConversationSession.sessions whose id matched sessionId in onCreate.
     * onSendClicked treats a null value or an empty userName as a chat session.
     */
    public ConversationSession currentConversation;
    public Contact contact;
    /**
     * contactNumber cut before its first '@', recomputed by onSendClicked and sendMmsMedia.
     * onSendClicked uses its length to choose chat or SMS.
     */
    public String shortNumber;
    /**
     * Own number that SMS and MMS are sent from. onCreate and onResume set it from
     * getSelectedContact, and the number picker can replace it.
     */
    public String fromNumber;
    public RichContentEditText messageInput;
    public ChatAdapter messageAdapter;
    public RecyclerView mediaList;
    public MediaGridAdapter mediaAdapter;
    public MmsItemViewModel viewModel;
    public boolean isGroupChat;
    /**
     * Selected gallery items in selection order, mapping MediaItemKey to the item's adapter
     * position. sendNextSelectedMedia always takes the first entry, so items are sent in the order
     * they were picked. onSelectionChanged replaces the map with the adapter's own instance.
     */
    public LinkedHashMap selectedMediaMap = new LinkedHashMap();
    /**
     * Monitor shared with other threads: onPause synchronizes on it and onResume calls notifyAll
     * on it.
     */
    public final Object lock = new Object();
    /**
     * Whether the media panel is open. toggleMediaPanel flips it only when opening is permitted.
     */
    public boolean attachPanelOpen = false;
    /**
     * Starts from the "muted" extra, which gives true only for "no". toggleNotifications flips it,
     * and it is stored in viewModel.isLoading so onResume can restore it.
     */
    public boolean notificationsEnabled = true;
    /**
     * Result of isSmsConversation in onCreate. It selects "sms"/"mms" over "chat"/"chat-media",
     * the sender number and the size limit that applies to videos.
     */
    public boolean isSmsMode = false;
    /**
     * Compared with selectedCount after each send from the selection. When they are equal, the
     * adapter's selection is cleared and this goes back to 1.
     */
    public int batchSize = 1;
    public int selectedCount = 0;
    /**
     * Each listener is bound to this activity with its own code. onCreate registers code 0 for
     * "connect", 1 for "uc-mesg", 2 for "disconnect", 3 for "connect_error", 4 for "chatavailable"
     * and 5 for "contacts-domain". The fields are final so onDestroy can pass the same objects to
     * socket.off.
     */
    public final ChatEventListener connectListener = new ChatEventListener(this, 0);
    public final ChatEventListener messageEventListener = new ChatEventListener(this, 1);
    public final ChatEventListener disconnectListener = new ChatEventListener(this, 2);
    public final ChatEventListener connectErrorListener = new ChatEventListener(this, 3);
    public final ChatEventListener chatAvailableListener = new ChatEventListener(this, 4);
    public final ChatEventListener domainContactsListener = new ChatEventListener(this, 5);

    /**
     * Returns the first own-number entry whose prefix contains any participant as a substring,
     * checking participants in list order. For example, participant "2001" matches prefix "12001".
     * Returns null when either list is null or empty, or when nothing matches.
     */
    public static DirectoryFilter findMatchingContact() {
        if (DirectoryFilter.history == null || DirectoryFilter.history.isEmpty() || participants == null || participants.isEmpty()) {
            return null;
        } else {
            for (String s : participants) {
                for (DirectoryFilter cd : DirectoryFilter.history) {
                    if (cd.prefix.contains(s)) {
                        return cd;
                    }
                }
            }
            return null;
        }
    }

    public static String formatContactNumber(String number) {
        if (number == null) {
            return "";
        }

        AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity formatContactNumber orig number", number);

        int domainLength = UserSession.getDomain().length();
        int contactLength = number.length();
        if (contactLength < (10 + domainLength)) {
            AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity formatContactNumber", number);
            return number;
        } else {
            if (number.contains("@")) {
                number = number.substring(0, number.indexOf("@"));
                AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity formatContactNumber", number);
            } else {
                AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity formatContactNumber", number);
            }
            return number;

        }
    }

    /**
     * Removes double quotes from every entry. Without smsAni the entries are kept as they are.
     * With smsAni, any entry containing the subscriber user becomes smsAni and every other entry
     * is cut before its '@'. For example, with smsAni "X", ["me@d", "2001@d"] becomes ["X",
     * "2001"] when "me" is the subscriber user. Null or empty input returns null.
     */
    public static ArrayList<String> formatParticipants(String smsAni, ArrayList<String> participants) {
        if (participants != null && !participants.isEmpty()) {
            AppUtils.logDebugDetail("OnChatClicked", participants.toString());
            ArrayList<String> refinedArray = new ArrayList<String>();
            String replace;
            int i;
            String subscriberUser;
            String domain;
            if (smsAni == null) {
                for (i = 0; i < participants.size(); ++i) {
                    replace = ((String) participants.get(i)).replaceAll("\"", "");
                    refinedArray.add(replace);
                }
            } else {
                for (i = 0; i < participants.size(); ++i) {
                    replace = ((String) participants.get(i)).replaceAll("\"", "");
                    subscriberUser = UserSession.getSubscriberUser();
                    if (!replace.contains(subscriberUser)) {
                        if (replace.contains("@")) {
                            domain = replace.substring(0, replace.indexOf("@"));
                            refinedArray.add(domain);
                        } else {
                            refinedArray.add(replace);
                        }
                    } else {
                        refinedArray.add(smsAni);
                    }
                }
            }

            // ArrayList.remove(Object) drops only the first empty string, so a second empty entry
            // stays in the list.
            if (refinedArray.contains("")) {
                refinedArray.remove("");
            }

            AppUtils.logDebugDetail("FormatParticipants", refinedArray.toString());
            return refinedArray;
        } else {
            return null;
        }
    }

    /**
     * Produces a bitmap that fits inside 1224x1632 pixels and is rotated upright according to the
     * file's EXIF orientation. The first decode reads only the dimensions; the second decodes the
     * full image, which is then drawn scaled onto a new bitmap of the target size.
     */
    public static Bitmap loadScaledBitmap(String mCurrentPhotoPath) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();

        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight, so the bitmap
        // returned here is not used.
        bmOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int bitmapHeight = bmOptions.outHeight;
        int bitmapWidth = bmOptions.outWidth;

        float samplingFactor = bitmapWidth / bitmapHeight;

        float maxWidth = 1224.0f;
        float maxHeight = 1632.0f;

        // Only images larger than the limits are resized; one side is pinned to its limit and the
        // other keeps the aspect ratio. For 3000x4000, the first branch gives a width of
        // 1632/4000*3000 = 1224 and a height of 1632. For 4000x3000, the second branch gives a
        // height of 1224/4000*3000 = 918 and a width of 1224.
        if (bitmapHeight > maxHeight || bitmapWidth > maxWidth) {

            if (samplingFactor < 0.75f) {
                bitmapWidth = (int) (maxHeight / bitmapHeight * bitmapWidth);
                bitmapHeight = (int) maxHeight;
            } else if (samplingFactor > 0.75f) {
                bitmapHeight = (int) (maxWidth / bitmapWidth * bitmapHeight);
                bitmapWidth = (int) maxWidth;
            } else {
                bitmapHeight = (int) maxHeight;
                bitmapWidth = (int) maxWidth;
            }
        }
        // The second pass decodes the full-size image, because no inSampleSize is set; the
        // reduction happens when it is drawn below. OutOfMemoryError is only printed.
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inPurgeable = true;
        bmOptions.inInputShareable = true;
        bmOptions.inTempStorage = new byte[16 * 1024];
        try {
            bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }
        // The ratios map the source size onto the target size: for 3000x4000 to 1224x1632, both
        // are 0.408. The matrix scales around the target's centre and the source is drawn centred
        // on that point, so after scaling it fills the target.
        float ratioX = bitmapWidth / (float) bmOptions.outWidth;
        float ratioY = bitmapHeight / (float) bmOptions.outHeight;
        float middleX = bitmapWidth / 2.0f;
        float middleY = bitmapHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        float left, top;
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        left = middleX - bitmap.getWidth() / 2;
        top = middleY - bitmap.getHeight() / 2;
        canvas.drawBitmap(bitmap, left, top, new Paint(Paint.FILTER_BITMAP_FLAG));

        // EXIF orientation values 6, 3 and 8 mean the image must be rotated 90, 180 and 270
        // degrees. Any other value leaves the matrix as identity. createBitmap with the matrix
        // returns a rotated copy, which swaps width and height for 90 and 270. If the EXIF data
        // cannot be read, the unrotated scaled bitmap is returned.
        ExifInterface exif;
        try {
            exif = new ExifInterface(mCurrentPhotoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                    scaledBitmap.getHeight(), matrix, true); // rotating bitmap
        } catch (IOException e) {
            e.printStackTrace();
        }


        return scaledBitmap;
    }

    /**
     * Returns a copy of participants without the subscriber's own entry. Because toRemove is
     * overwritten on every match, only the last entry containing the subscriber user is removed.
     * When nothing matches, remove("") runs, which drops an empty entry if there is one.
     */
    public static ArrayList getOtherParticipants() {
        AppUtils.logDebugDetail("All participants", participants.toString());
        ArrayList tempParticipantList = new ArrayList(participants);
        String myString, toRemove = "";
        for (int q = 0; q < tempParticipantList.size(); ++q) {
            myString = (String) tempParticipantList.get(q);

            if (myString.contains(UserSession.getSubscriberUser())) {
                toRemove = myString;
            }
        }
        tempParticipantList.remove(toRemove);

        return tempParticipantList;
    }

    /**
     * Decides SMS mode in a fixed order. A known session is SMS exactly when its userName is
     * non-empty. Otherwise the formatted contactNumber, or the first participant in a group,
     * counts as SMS when it has at least 10 characters and no '@': "15551234567" gives true,
     * "2001" gives false. An empty participant list gives false.
     */
    public static boolean isSmsConversation() {
        ConversationSession foundSession = ConversationSession.findSession(sessionId);

        if (foundSession != null) {
            if (foundSession.userName != null && !foundSession.userName.equals("")) {
                return true;
            } else {
                return false;
            }
        } else if (participants == null) {
            String formattedContactGroup = formatContactNumber(contactNumber);

            AppUtils.logDebugDetail("Formatted contact group null", formattedContactGroup);
            if (formattedContactGroup.length() < 10) {
                return false;
            }
            return !formattedContactGroup.contains("@");
        } else if (!participants.isEmpty()) {
            String formattedContactGroup = formatContactNumber((String) participants.get(0));

            AppUtils.logDebugDetail("Formatted contact group not null", formattedContactGroup);
            if (formattedContactGroup.length() < 10) {
                return false;
            }
            return !formattedContactGroup.contains("@");
        } else {
            return false;
        }
    }

    /**
     * Unlike findMatchingContact, this needs an exact prefix match, so it tells whether a number
     * is one of the user's own numbers.
     */
    public static boolean isKnownContact(String number) {
        if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
            for (DirectoryFilter cd : DirectoryFilter.history) {
                if (cd.prefix.equals(number)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Matches exact lowercase extensions only. "gif" is not in the list; callers check for gif
     * separately.
     */
    public static boolean isImageExtension(String extension) {
        return extension.equals("png") || extension.equals("jpg") || extension.equals("jpeg") || extension.equals("tiff") || extension.equals("tif");
    }

    /**
     * Submits a MessageRefreshTask to the shared executor, but only while the screen is resumed
     * and a non-empty sessionId is set.
     */
    public static void refreshMessagesIfResumed() {
        if (sessionId != null && !sessionId.equals("") && isResumed) {
            LinphoneActivity.executor.submit(new MessageRefreshTask(1));
        }
    }

    /**
     * Asks the shared loader for page 0 of the session; append is passed through to the loader. A
     * null sessionId is not filtered here, because "".equals(null) is false.
     */
    public static void refreshMessages(boolean append) {
        AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "refreshMessages");
        if (!"".equals(sessionId)) {
            ConversationMessageLoader.getInstance().loadMessages(0, sessionId, append);
            refreshMessagesIfResumed();
        }
    }

    /**
     * Closing always works. Opening requires READ_EXTERNAL_STORAGE; without it a request with code
     * 55 is made and the panel stays closed. On grant, onRequestPermissionsResult starts the media
     * TaskThread but does not open the panel.
     */
    public static void toggleMediaPanel(ChatAndSmsDetailsBubbleActivity instance) {
        if (instance.attachPanelOpen) {
            instance.attachPanelOpen = false;
            instance.setBottomBarVisible(false);
        } else {
            if (ContextCompat.checkSelfPermission(instance, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                instance.attachPanelOpen = true;
                instance.setBottomBarVisible(true);
            } else {
                ColorBlender.notePermissionRequest(instance);
                AppUtils.logDebugDetail(instance.getClass().getSimpleName(), "Requesting READ_EXTERNAL_STORAGE permission");
                instance.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 55);
            }
        }
    }

    /**
     * Cancels every system notification id stored for the current session, then clears that
     * session's entry in both the saved notification map and
     * MyFirebaseMessagingService.messagesBySession. The saved map is rewritten even when it held
     * no ids for the session.
     */
    public static void clearChatNotifications(ChatAndSmsDetailsBubbleActivity instance) {
        if (sessionId != null) {
            Map messageSessionMap = AppPrefsUtils.loadNotificationMap(instance);

            if (messageSessionMap != null) {
                AppUtils.logDebugDetail("Serialized notification map", messageSessionMap.toString());

                ArrayList ids = (ArrayList) messageSessionMap.get(sessionId);

                if (ids != null && !ids.isEmpty()) {
                    AppUtils.logDebugDetail("Message IDs for chat", ids.toString());
                    NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(instance);

                    for (Integer id : (ArrayList<Integer>) ids) {
                        notificationHelper.cancel(id);
                    }
                }
                messageSessionMap.put(sessionId, null);
                AppPrefsUtils.saveNotificationMap(instance, messageSessionMap);
            }

            MyFirebaseMessagingService.messagesBySession.put(sessionId, null);

        }
    }

    /**
     * Sends a message "read" request for one message, identified by its session and id, to the
     * session's API base URL. All three callbacks are JsonResponseListener instances bound to this
     * activity.
     */
    public static void fetchMediaUrl(ChatAndSmsDetailsBubbleActivity instance, ConversationMessage pendingMessage) {
        AppUtils.logDebugDetail("Node message", "Get MMS Url");
        HashMap params = new HashMap();
        params.put("object", "message");
        params.put("action", "read");
        params.put("session_id", pendingMessage.sessionId);
        params.put("id", pendingMessage.id);
        params.put("user", UserSession.getSubscriberUser());
        params.put("domain", UserSession.getDomain());
        params.put("format", "json");

        VolleyUtility.sendRequest(instance, UserSession.instance.apiBaseUrl, params,
                                  new JsonResponseListener(instance), new JsonResponseListener(
                        instance), new JsonResponseListener(instance));
    }

    /**
     * Returns true as soon as any name in the set belongs to this conversation. With a participant
     * list, membership in that list decides. Without one, the name must equal the one-to-one
     * contact's extension, and a null contact never matches.
     */
    public static boolean hasMatchingParticipant(ChatAndSmsDetailsBubbleActivity instance, Set participants) {
        boolean sameChat = false;
        for (String s : (Set<String>) participants) {
            if ((ChatAndSmsDetailsBubbleActivity.participants == null || ChatAndSmsDetailsBubbleActivity.participants.isEmpty()) ? instance.contact != null && s.equals(instance.contact.getExtension()) : ChatAndSmsDetailsBubbleActivity.participants.contains(s)) {
                sameChat = true;
                break;
            }
        }
        return sameChat;
    }

    /**
     * Handles a server notification that belongs to another session; a notification for the open
     * session returns at once. The fields present in the JSON are copied into a map with the same
     * keys as a push payload. A literal "null" participants value becomes "". Types other than
     * chat, chat-media, sms and mms are ignored. A missing session_id makes getString throw, which
     * the catch logs.
     */
    public static void handleNodeNotification(ChatAndSmsDetailsBubbleActivity instance, JSONObject json) {
        try {
            String newSessionId = json.getString("session_id");
            if (newSessionId == null || newSessionId.equals(sessionId)) {
                return;
            }

            HashMap additional = new HashMap();
            if (json.has("session_id")) {
                additional.put("session_id", json.getString("session_id"));
            }

            if (json.has("timestamp")) {
                additional.put("timestamp", json.getString("timestamp"));
            }
            if (json.has("id")) {
                additional.put("id", json.getString("id"));
            }

            if (json.has("from_uid")) {
                additional.put("from_uid", json.getString("from_uid"));
            }

            if (json.has("type")) {
                additional.put("type", json.getString("type"));
            }
            if (json.has("text")) {
                additional.put("text", json.getString("text"));
            }
            if (json.has("session_name")) {
                additional.put("session_name", json.getString("session_name"));
            }
            if (json.has("remote_names")) {
                additional.put("remote_names", json.getString("remote_names"));
            }
            if (json.has("media_type")) {
                additional.put("media_type", json.getString("media_type"));
            }
            if (json.has("from_num")) {
                additional.put("from_num", json.getString("from_num"));
            }
            if (json.has("media_link")) {
                additional.put("media_link", json.getString("media_link"));
            }
            if (json.has("participants")) {
                String participants = json.getString("participants");
                if (participants.equalsIgnoreCase("null")) {
                    participants = "";
                }
                additional.put("participants", participants);

            }

            if (json.has("dialed")) {
                additional.put("dialed", json.getString("dialed"));
            }

            AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "Node notification values: " + additional
                    .toString());

            // See if this is an SMS or chat session.  If the session ID doesn't match the current one then the user is in a different conversation.
            if (json.has("type") && (json.getString("type").equals("chat") || (json.getString("type")
                    .equals("chat-media")))) {
                MyFirebaseMessagingService.handleChatPush(instance, additional, true);
            } else if (json.has("type") && (json.getString("type").equals("sms") || json.getString
                    ("type").equals("mms"))) {
                MyFirebaseMessagingService.handleSmsPush(instance, additional, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists the user's own numbers: all of them when participants is null, otherwise only entries
     * with negated set. No dialog appears when the list is empty. Picking a number saves its
     * history index under "Saved SMS Number", which getSelectedContact reads back, and updates
     * fromNumber and the banner text.
     */
    public static void showParticipantPicker(ChatAndSmsDetailsBubbleActivity instance) {
        TextView header = instance.findViewById(2131363260);
        final ArrayAdapter contacts = new ArrayAdapter(instance,
                                                       android.R.layout.select_dialog_item);
        for (int index = 0; index < DirectoryFilter.history.size(); index++) {
            if (ChatAndSmsDetailsBubbleActivity.participants == null) {
                contacts.add(DirectoryFilter.history.get(index).prefix);
            } else {
                if (DirectoryFilter.history.get(index).negated) {
                    contacts.add(DirectoryFilter.history.get(index).prefix);
                }
            }
        }

        LayoutInflater inflater = instance.getLayoutInflater();
        View dialogLayout = inflater.inflate(2131558599, null);

        final ListView listView = (ListView) dialogLayout.findViewById(2131362718);
        listView.setAdapter(contacts);
        if (contacts.getCount() != 0) {
            String title = instance.getString(2131952737).trim();
            AlertDialog.Builder selectContactDialog = new AlertDialog.Builder(instance);
            selectContactDialog.setTitle(title);
            selectContactDialog.setCancelable(true);
            selectContactDialog.setView(dialogLayout);
            final AlertDialog alertDialog = selectContactDialog.create();
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // The picked own number is saved as the FROM number and shown in the banner.
                String number = (String) contacts.getItem(position);
                // Every index whose prefix equals the pick is written, so with duplicate prefixes
                // the last matching index is saved.
                for (int i = 0; i < DirectoryFilter.history.size(); i++) {
                    if (DirectoryFilter.history.get(i).prefix.equals(number)) {
                        instance.prefs.edit().putInt("Saved SMS Number", i).apply();
                    }
                }
                instance.fromNumber = number;
                header.setText(instance.getString(2131952737) + " " + PhoneFormatter.format(number));
                alertDialog.dismiss();
            });
            alertDialog.show();
        }
    }

    /**
     * Compares a message with the one before it in the adapter, parsing both timestamps as
     * "yyyy-MM-dd HH:mm:ss" in GMT. 12:00:30 after 12:00:00 differs by 30000 ms and gives true;
     * 12:01:00 gives 60000 and false. A negative difference also gives true. Index 0, or a
     * timestamp that cannot be parsed, gives false.
     */
    public final boolean isWithinOneMinute(ConversationMessage currentMessage, int index) {
        if (index <= 0) {
            return false;
        }
        ConversationMessage previousMessage = messageAdapter.getMessage(index - 1);
        DateFormat dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateTimeFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String originalTimeString = currentMessage.timestamp;
        String compareTimeString = previousMessage.timestamp;
        Date originalMessageTime;
        Date compareMessageTime;

        try {
            originalMessageTime = dateTimeFormatter.parse(originalTimeString);
            compareMessageTime = dateTimeFormatter.parse(compareTimeString);

            long minutesInMillis = 60 * 1000;
            long originalTime = originalMessageTime.getTime();
            long compareTime = compareMessageTime.getTime();
            long difference = originalTime - compareTime;

            return difference < minutesInMillis;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Flips the notification flag and updates the mute menu title. The new value is stored in
     * viewModel.isLoading, from which onResume restores it, and is passed to an
     * ActivityActionRunnable on the shared executor.
     */
    public static void toggleNotifications(ChatAndSmsDetailsBubbleActivity instance, boolean isGroupChat) {

        instance.notificationsEnabled = !instance.notificationsEnabled;
        instance.updateMuteMenuItem(instance.fromUid, instance.notificationsEnabled, isGroupChat);

        if (instance.viewModel != null) {
            instance.viewModel.isLoading = instance.notificationsEnabled;
        }

        LinphoneActivity.executor.submit(new ActivityActionRunnable(0, instance, instance.notificationsEnabled));
    }

    /**
     * Looks up userName in ServerContact.regularIndex and, only when the result is a
     * ServerContact, sets its showInApp flag and puts it back under the same key. Other values and
     * missing keys leave the tree unchanged and are only logged. A null tree does nothing.
     */
    public static void updateContactAvailability(ChatAndSmsDetailsBubbleActivity instance, String userName, boolean available) {
        AvlTree contactTree = ServerContact.regularIndex;

        if (contactTree != null) {
            Object crapCompletelyUnable = contactTree.get(userName);
            boolean objectReturnedIsAuditContact = false;
            if (crapCompletelyUnable instanceof ServerContact) {
                objectReturnedIsAuditContact = true;

                ServerContact foundContact = (ServerContact) crapCompletelyUnable;
                foundContact.showInApp = available;
                contactTree.put(userName, foundContact);

            }
            if (objectReturnedIsAuditContact) {
                AppUtils.logDebugDetail(instance.getClass().getSimpleName(),
                                        "Contact existed for number " + userName +
                                                ", successfully updated availability");
            } else {
                AppUtils.logDebugDetail(instance.getClass().getSimpleName(),
                                        "Contact didn't exist for number " + userName +
                                                " or availability update failed");
            }
        }
    }

    /**
     * Same lookup as updateContactAvailability, but it sets the status text instead. A null
     * userName returns before the tree is touched.
     */
    public static void updateContactPresence(ChatAndSmsDetailsBubbleActivity instance, String userName, String status) {
        if (userName == null) {
            return;
        }
        AvlTree contactTree = ServerContact.regularIndex;

        if (contactTree != null) {
            Object crapCompletelyUnable = contactTree.get(userName);
            boolean objectReturnedIsAuditContact = false;
            if (crapCompletelyUnable instanceof ServerContact) {
                objectReturnedIsAuditContact = true;

                ServerContact foundContact = (ServerContact) crapCompletelyUnable;
                foundContact.setStatus(status);
                contactTree.put(userName, foundContact);

            }
            if (objectReturnedIsAuditContact) {
                AppUtils.logDebugDetail(instance.getClass().getSimpleName(),
                                        "Contact existed for number " + userName +
                                                ", successfully updated presence");
            } else {
                AppUtils.logDebugDetail(instance.getClass().getSimpleName(),
                                        "Contact didn't exist for number " + userName +
                                                " or presence update failed");
            }
        }
    }

    /**
     * Records isMuted into notificationsEnabled and stores fromUid, then sets the mute item's
     * title. One icon and string are used for true and another for false, and one-to-one and group
     * menus use different item ids. Nothing happens while the toolbar menu is empty.
     */
    public final void updateMuteMenuItem(String fromUid, boolean isMuted, boolean isGroupChat) {
        notificationsEnabled = isMuted;
        this.fromUid = fromUid;

        String buttonText;
        // Text for button denotes the action that will be performed when the button is tapped.
        if (!isGroupChat) {
            if (toolbar.getMenu()
                    .size() > 0 && isMuted) {
                // The title starts with four spaces, and the ImageSpan replaces the first of them,
                // so the icon is drawn in front of the text.
                ImageSpan imageSpan = new ImageSpan(this, 2131230952);
                buttonText = "    " + getResources().getString(2131952880);
                SpannableString spannableString = new SpannableString(buttonText);
                spannableString.setSpan(imageSpan, 0, 1, 0);
                MenuItem muteItem = toolbar.getMenu()
                        .findItem(2131362851);
                muteItem.setTitle(spannableString);
            } else if (toolbar.getMenu().size() > 0 && !isMuted) {
                ImageSpan imageSpan = new ImageSpan(this, 2131230953);
                buttonText = "    " + getResources().getString(2131952881);
                SpannableString spannableString = new SpannableString(buttonText);
                spannableString.setSpan(imageSpan, 0, 1, 0);
                MenuItem muteItem = toolbar.getMenu()
                        .findItem(2131362851);
                muteItem.setTitle(spannableString);
            }
        } else {
            if (toolbar.getMenu()
                    .size() > 0 && isMuted) {
                ImageSpan imageSpan = new ImageSpan(this, 2131230952);
                buttonText = "    " + getResources().getString(2131952880);
                SpannableString spannableString = new SpannableString(buttonText);
                spannableString.setSpan(imageSpan, 0, 1, 0);
                MenuItem muteItem = toolbar.getMenu()
                        .findItem(2131362849);
                muteItem.setTitle(spannableString);
            } else if (toolbar.getMenu().size() > 0 && !isMuted) {
                ImageSpan imageSpan = new ImageSpan(this, 2131230953);
                buttonText = "    " + getResources().getString(2131952881);
                SpannableString spannableString = new SpannableString(buttonText);
                spannableString.setSpan(imageSpan, 0, 1, 0);
                MenuItem muteItem = toolbar.getMenu()
                        .findItem(2131362849);
                muteItem.setTitle(spannableString);
            }
        }
    }

    /**
     * Recompresses a picked video into a new timestamped .mp4 in the app's DCIM folder. It
     * registers the source URI in ObjectHolder's shared list, resolves the source to a file path
     * through MediaStore, and runs FFmpeg asynchronously with a ContactRepository callback bound
     * to this activity, the source URI and code 2.
     */
    public final void compressVideo(Uri filePath) {
        MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
        mediaRetriever.setDataSource(this, filePath);

        ObjectHolder.getInstance().addToSharedList(filePath);


        try {
            File dcimFolder = getExternalFilesDir(Environment.DIRECTORY_DCIM);
            File file = new File(dcimFolder.getAbsolutePath());
            if (!file.exists()) {
                file.mkdirs();
            }
            // The name is yyyyMMdd_HHmmss plus ".mp4", so two compressions started within the same
            // second share one output file, which "-y" lets FFmpeg overwrite.
            videoFile = new File(file, new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date()) + ".mp4");
            videoFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The input path is the DATA column of the content URI. It stays "" when the query has no
        // row or lacks the column.
        String selectedVideoPath = "";
        Cursor cursor = null;
        String[] proj = { MediaStore.Images.Media.DATA};
        cursor = getContentResolver().query(filePath, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int columnidx_data = cursor.getColumnIndex(proj[0]);
            if (columnidx_data >= 0) {
                AppUtils.logDebugDetail("Successful file query", cursor.getString(columnidx_data));
                selectedVideoPath = cursor.getString(columnidx_data);
            }
        }
        cursor.close();



        String videoDestination = videoFile.getPath();




        String[] complexCommand;
        // -fs takes the limit in bytes, so 1,000,000 gives "1000000". The scale filter sets the
        // height to 720 and rounds the width down to an even number, so 1920x1080 becomes
        // 1280x720.
        complexCommand = new String[] { "-y", "-i", selectedVideoPath, "-vcodec", "libx264", "-fs", String.valueOf(isSmsMode ? ChatAndSmsDetailsBubbleActivity.maxVideoSize : maxUploadSize), "-vf", "scale=trunc(oh*a/2)*2:720", videoDestination};



        // Integer division gives whole megabytes for the log: 1,000,000 prints "1M" and 20,000,000
        // prints "20M".
        AppUtils.logDebugDetail("Video compression", "Max size: " + (isSmsMode ? ChatAndSmsDetailsBubbleActivity.maxVideoSize / 1000000 : maxUploadSize / 1000000) + "M");

        ContactRepository liveDataStream = new ContactRepository(this, filePath, 2);

        FFmpeg.executeAsync(complexCommand, liveDataStream);
    }

    /**
     * Builds a path "JPEG_<yyyyMMdd_HHmmss>_.jpeg" in the app's DCIM folder and stores it in
     * capturePath. The file itself is not created here; the camera app writes it through the URI
     * that openCamera passes.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File dcimFolder = getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File image = new File(dcimFolder, imageFileName + ".jpeg");
        capturePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Adds a local placeholder for outgoing media before the upload starts. mimeType is really an
     * extension here. "jpg" marks an image with subtype "jpeg", "gif" marks both gif and image,
     * and anything else, such as "mp4", marks a video. The message goes into pendingMessages, the
     * loader's list and the adapter, and refreshMessageView is then scheduled.
     */
    public final void createMediaMessage(Uri mediaUri, String fileName, String mimeType) {
        String timeStamp = ColorBlender.currentTimestamp(this);
        String type = isSmsMode ? "mms" : "chat-media";

        ConversationMessage mediaMessage = new ConversationMessage(timeStamp, type, "media", UserSession.getAor(), fromNumber, sessionId, sessionId);


        AppUtils.logDebugDetail("CreateNewMessageWithThumbnail", "Path: " + fileName + ", Mime type: " + mimeType);

        boolean isGif = mimeType.contains("gif");
        boolean isImage = ChatAndSmsDetailsBubbleActivity.isImageExtension(mimeType) || isGif;
        mediaMessage.isGif = isGif;
        mediaMessage.isImage = isImage;
        mediaMessage.isVideo = !isImage;

        mediaMessage.mediaUri = mediaUri;

        mediaMessage.mimeSubtype = mimeType.contains("jpg") ? "jpeg" : mimeType;

        // Temporarily set this flag to mark the message as pending.
        mediaMessage.flagged = true;

        if (!pendingMessages.contains(mediaMessage)) {
            pendingMessages.add(mediaMessage);
        }

        ConversationMessageLoader.messages.add(mediaMessage);
        messageAdapter.addMessage(mediaMessage);
        refreshMessageView();
    }

    /**
     * Returns the own number to send from. The saved "Saved SMS Number" index falls back to 0 when
     * out of range. If participants exist and the saved number is not among them, the first
     * history entry that is a participant is used; in group chats it must also be negated and
     * support MMS. When none qualifies, the saved entry is returned anyway. Returns null when
     * there are no own numbers.
     */
    public final DirectoryFilter getSelectedContact() {
        if (DirectoryFilter.history == null || DirectoryFilter.history.isEmpty()) {
            return null;
        }
        int primary = CallIdMapper.getInt(prefs, "Saved SMS Number");

        if (primary < 0 || primary >= DirectoryFilter.history.size()) {
            primary = 0;
        }
        DirectoryFilter selectedContact = DirectoryFilter.history.get(primary);
        // If the saved number is not part of the chat, use a number from the list that is.
        if (participants != null && !participants.contains(selectedContact.prefix)) {
            for (DirectoryFilter cd : DirectoryFilter.history) {
                if (participants.contains(cd.prefix) && (!isGroupChat || (cd.negated && UserSession.instance
                        .supportsMms(cd)))) {
                    return cd;
                }
            }
        }
        return selectedContact;
    }

    /**
     * Builds the comma-separated destination list for a group. In SMS mode every number that is
     * not one of the user's own is kept, and a 10-digit number gets a leading "1". In chat mode,
     * entries containing the subscriber user and own numbers are dropped. For example,
     * ["5551234567", "2002@d"] in SMS mode gives "15551234567,2002". An empty or null list gives
     * "".
     */
    public final String getParticipantExtensions() {

        if (participants == null || participants.isEmpty()) {
            return "";
        }

        ArrayList<String> externalParticipants = new ArrayList<>();
        for (int l = 0; l < participants.size(); ++l) {
            if (isSmsMode && !isKnownContact(participants.get(l))) {
                String externalNumber = participants.get(l);
                if (externalNumber.length() == 10) {
                    externalNumber = "1" + externalNumber;
                }
                externalParticipants.add(externalNumber);
            } else if (!participants.get(l)
                    .contains(UserSession.getSubscriberUser()) && !isKnownContact(
                    participants.get(l))) {
                externalParticipants.add(participants.get(l));
            }
        }

        String fetchedExtensions = "";


        for (int w = 0; w < externalParticipants.size(); ++w) {
            String ln = externalParticipants.get(w).replaceAll(",", "");
            if (ln.equals("")) {
                continue;
            }
            if (ln.contains("@")) {
                String number = ln.substring(0, ln.indexOf("@"));
                fetchedExtensions = StringBuilders.newBuilder(fetchedExtensions).append(number).toString();
            } else {
                fetchedExtensions += ln;
            }

            // A comma follows every entry except the last. Skipped empty entries can leave a
            // trailing or doubled comma, which the next steps remove.
            if (w <= externalParticipants.size() - 2) {
                fetchedExtensions += ",";
            }
        }

        int endIndex = fetchedExtensions.length();
        if (endIndex > 0 && fetchedExtensions.charAt(endIndex - 1) == ',') {
            fetchedExtensions = fetchedExtensions.substring(0, fetchedExtensions.length() - 1);
        }

        AppUtils.logDebugDetail("Get Extensions", fetchedExtensions);
        if (fetchedExtensions.contains(",,")) {
            while (fetchedExtensions.contains(",,")) {
                fetchedExtensions = fetchedExtensions.replaceFirst(",,", ",");
            }
        }

        return fetchedExtensions;
    }

    /**
     * Builds a group title from the other participants. The own address and all own numbers are
     * removed first. Each remaining entry is cut before its '@' and shown as a contact's first
     * name, or, failing that, as the name found without its first character, or else as the
     * formatted number. Entries are joined with ", ", and a resource string goes between the last
     * two, as in "A, B <text> C". A null list gives the fixed application name.
     */
    public final String getParticipantNames(ArrayList chatParticipants) {
        String groupChatCharacters = "";
        if (chatParticipants == null) {
            return "Example Messenger";
        }
        ArrayList<String> chatExtensions = new ArrayList<String>(chatParticipants);

        chatExtensions.remove(UserSession.getSubscriberUser() + "@" + UserSession
                .getDomain());

        if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
            for (DirectoryFilter cd : DirectoryFilter.history) {
                chatExtensions.remove(cd.prefix);
            }
        }

        AppUtils.logDebugDetail("getParticipantNames", chatExtensions.toString());
        for (int y = 0; y < chatExtensions.size(); ++y) {
            String element = chatExtensions.get(y);

            // l and k are the indexes of the second-to-last and last entries, which decide whether
            // the separator after this element is the resource string or nothing.
            int l = chatExtensions.size() - 2;
            int k = chatExtensions.size() - 1;

            if (element.contains("@")) {
                element = element.substring(0, element.indexOf("@"));
            }

            if (ContactUtility.findContact(element) != null) {
                if (y == l) {
                    groupChatCharacters = StringBuilders.newBuilder(groupChatCharacters)
                            .append(ContactUtility.findContact(element).getFirstName())
                            .append(" ")
                            .append(getResources().getString(2131951695))
                            .append(" ")
                            .toString();
                } else if (y == k) {
                    groupChatCharacters = StringBuilders.newBuilder(groupChatCharacters)
                            .append(ContactUtility.findContact(element).getFirstName())
                            .toString();
                } else {
                    groupChatCharacters = StringBuilders.newBuilder(groupChatCharacters)
                            .append(ContactUtility.findContact(element).getFirstName())
                            .append(", ")
                            .toString();
                }
            } else if (element.length() > 0 && ContactUtility.findContact(element.substring(1)) != null) {
                String tempElement = element.substring(1);

                if (y == l) {
                    groupChatCharacters = StringBuilders.newBuilder(groupChatCharacters)
                            .append(ContactUtility.findContact(tempElement).getFirstName())
                            .append(" ")
                            .append(getResources().getString(2131951695))
                            .append(" ")
                            .toString();
                } else if (y == k) {
                    groupChatCharacters = StringBuilders.newBuilder(groupChatCharacters)
                            .append(ContactUtility.findContact(tempElement).getFirstName())
                            .toString();
                } else {
                    groupChatCharacters = StringBuilders.newBuilder(groupChatCharacters)
                            .append(ContactUtility.findContact(tempElement).getFirstName())
                            .append(", ")
                            .toString();
                }

            } else {
                if (y == l) {
                    groupChatCharacters = StringBuilders.newBuilder(groupChatCharacters)
                            .append(PhoneFormatter.format(element))
                            .append(" ")
                            .append(getResources().getString(2131951695))
                            .append(" ")
                            .toString();
                } else if (y == k) {
                    groupChatCharacters = StringBuilders.newBuilder(groupChatCharacters)
                            .append(PhoneFormatter.format(element))
                            .toString();
                } else {
                    groupChatCharacters = StringBuilders.newBuilder(groupChatCharacters)
                            .append(PhoneFormatter.format(element))
                            .append(", ")
                            .toString();
                }
            }
        }

        return groupChatCharacters;
    }

    /**
     * Returns the video as Base64, or "" when it must be compressed or reading fails. The stream
     * is read twice: first only to count bytes, then, from a fresh stream, into memory. A video
     * over the limit for the current mode starts compressVideo instead and returns "", which makes
     * handlePickedMedia stop. Base64.DEFAULT inserts line breaks into the output.
     */
    public final String encodeVideoBase64(Uri media) {
        try {
            InputStream videoStream = getContentResolver().openInputStream(media);

            // The stream is read to its end to count the file size.
            long videoSize = 0;
            byte[] readBuffer = new byte[8192];
            int read;
            while ((read = videoStream.read(readBuffer)) != -1) {
                videoSize += read;
            }
            AppUtils.logDebugDetail("Video size", videoSize + " bytes");
            if ((isSmsMode && videoSize > maxVideoSize) || (!isSmsMode && videoSize > maxUploadSize)) {
                compressVideo(media);
                return "";
            }
            byte[] videoBytes;
            videoStream = getContentResolver().openInputStream(media);
            ByteArrayOutputStream videoBuffer = new ByteArrayOutputStream();
            while ((read = videoStream.read(readBuffer)) != -1) {
                videoBuffer.write(readBuffer, 0, read);
            }
            videoBytes = videoBuffer.toByteArray();

            String encodedVideo = Base64.encodeToString(videoBytes, Base64.DEFAULT);
            return encodedVideo;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Hides the spinner and puts a loaded message at the front of the adapter, above the messages
     * already shown. A null message only hides the spinner.
     */
    public final void onMediaLoaded(ConversationMessage msg) {
        progressBar.setVisibility(View.INVISIBLE);
        if (msg != null) {
            messageAdapter.prependMessage(msg);
        }
        messageCount = messageAdapter.messages.size();

    }

    /**
     * Static hook that syncs messageCount from the live instance, if there is one, and marks the
     * current session as "read".
     */
    public static void updateChatState() {
        ChatAndSmsDetailsBubbleActivity activity = instance;
        if (activity != null && activity.messageAdapter != null) {
            messageCount = activity.messageAdapter.messages.size();
        }
        ConversationSession session = ConversationSession.findSession(sessionId);
        if (session != null) {
            session.readState = "read";
        }
    }

    /**
     * Replaces the adapter's content with the loader's full list and schedules refreshMessageView.
     * pageCount is stored as the last index, so 25 messages give 24, and onResume later scrolls
     * back to it. The try block only clears firstLoad.
     */
    public final void onMessagesReceived(boolean autoScroll) {
        refreshMessagesIfResumed();
        messageAdapter.setMessages(ConversationMessageLoader.messages, true);
        refreshMessageView();
        messageCount = messageAdapter.messages.size();
        AppUtils.logDebugDetail(getClass().getSimpleName(), ConversationMessageLoader.messages.size() + " messages received.");

        int unloadedCount = messageAdapter.messages.size();
        int newLoadedCount = ConversationMessageLoader.messages.size();

        if (viewModel != null) {
            viewModel.pageCount = ConversationMessageLoader.messages.size() - 1;
        }

        try {
            if (unloadedCount != newLoadedCount || firstLoad) {
                firstLoad = false;
            }
        } catch (NullPointerException error) {
            error.printStackTrace();
        }

        if (autoScroll) {
            messageList.scrollToPosition(ConversationMessageLoader.messages.size() - 1);
        }
    }

    /**
     * Sends one picked or received media item. The extension from the resolver's MIME type
     * replaces mimeType when it is known. A placeholder is always created first. Gifs go to a
     * ChatTaskRunner. Images with a listed extension use ImageSendRunnable mode 0, and other image
     * types, such as "webp", use mode 1. Everything else is treated as video and encoded on the
     * calling thread. A null URI does nothing.
     */
    public final void handlePickedMedia(Uri mediaUri, String fileName, String mimeType) {
        if (mediaUri == null) {
            return;
        }

        AppUtils.logDebugDetail(getClass().getSimpleName(), "Gallery uri" + mediaUri.getPath());


        ContentResolver contentResolver = getContentResolver();
        String contentURI = contentResolver.getType(mediaUri);
        String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentURI);
        if (fileExtension != null) {
            mimeType = fileExtension;
        }

        AppUtils.logDebugDetail("Mime type", mimeType);

        createMediaMessage(mediaUri, fileName, mimeType);
        try {
            if (mimeType.equals("gif")) {
                LinphoneActivity.executor.submit(new ChatTaskRunner(this, 3, mediaUri));
            } else if (ChatAndSmsDetailsBubbleActivity.isImageExtension(mimeType) && contentResolver.getType(mediaUri).contains("image")) {
                LinphoneActivity.executor.submit(new ImageSendRunnable(this, mediaUri, fileName, 0));
            } else if (!ChatAndSmsDetailsBubbleActivity.isImageExtension(mimeType) && contentResolver.getType(mediaUri).contains("image")) {
                LinphoneActivity.executor.submit(new ImageSendRunnable(this, mediaUri, fileName, 1));
            } else {
                String encodedMedia = encodeVideoBase64(mediaUri);
                // An empty encoding means the video was sent to compression or could not be read.
                // Matching the previous encoding stops the same video from being sent twice in a
                // row.
                if (encodedMedia == null || encodedMedia.equals("") || ChatAndSmsDetailsBubbleActivity.lastEncodedMedia == null || ChatAndSmsDetailsBubbleActivity.lastEncodedMedia.equals(encodedMedia)) {
                    return;
                }
                sendMmsMedia(mediaUri, encodedMedia, mimeType);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Queues an encoded media upload. The URI is registered in ObjectHolder's pending list and the
     * encoding is remembered in lastEncodedMedia. The destination is shortNumber for one-to-one
     * and getParticipantExtensions for groups. Chat sends type "chat-media" with an empty sender
     * number, and SMS mode sends "mms" from fromNumber.
     */
    public final void sendMmsMedia(Uri mediaUri, String encodedMedia, String mimeType) {
        ObjectHolder.getInstance().addToPendingList(mediaUri);

        String currentDestination = contactNumber;
        shortNumber = currentDestination;

        lastEncodedMedia = encodedMedia;

        if (currentDestination.indexOf('@') > -1) {
            shortNumber = currentDestination.substring(0, contactNumber.indexOf('@'));
        }

        if (!isSmsMode) {
            AppUtils.logDebugDetail(getClass().getSimpleName(), "MMS participants " + (participants == null ? shortNumber : getParticipantExtensions()));
            String participantExtensions = participants == null ? shortNumber : getParticipantExtensions();
            LinphoneActivity.executor.submit(new DeferredActionRunnable(this, "", participantExtensions, encodedMedia, sessionId, "chat-media", mimeType, mediaUri, 0));
        } else {
            AppUtils.logDebugDetail(getClass().getSimpleName(), "Number is cellular " + "MMS participants " + (participants == null ? shortNumber : getParticipantExtensions()));
            LinphoneActivity.executor.submit(new DeferredActionRunnable(this, fromNumber, participants == null ? shortNumber : getParticipantExtensions(), encodedMedia, sessionId, "mms", mimeType, mediaUri, 0));
        }
    }

    /**
     * Sends one selected item per call: the first entry in selection order. Its grid cell, if
     * still on screen, is reset to the unselected look before the entry is removed and passed to
     * handlePickedMedia. When batchSize equals selectedCount, the adapter's selection is cleared
     * and batchSize goes back to 1.
     */
    public final void sendNextSelectedMedia() {
        if (selectedMediaMap != null && !selectedMediaMap.isEmpty()) {
            selectedCountView.setVisibility(View.INVISIBLE);
            AppUtils.logDebugDetail(getClass().getSimpleName(), "Selected Media Size: " + selectedMediaMap.size());
            AppUtils.logDebugDetail(getClass().getSimpleName(), "Size before removal: " + selectedMediaMap.size());

            Map.Entry entry = (Map.Entry) selectedMediaMap.entrySet().iterator().next();
            MediaItemKey key = (MediaItemKey) entry.getKey();
            selectedMedia = key;

            // Clear the selection state of the item's view, if it is still shown.
            SelectableMediaViewHolder holder = (SelectableMediaViewHolder) mediaList.findViewHolderForAdapterPosition((Integer) entry.getValue());
            if (holder != null) {
                holder.isSelected = false;
                int color = getResources().getColor(2131100553);
                holder.container.setBackgroundColor(color);
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
            selectedMediaMap.remove(key);
            AppUtils.logDebugDetail(getClass().getSimpleName(), "Size after removal: " + selectedMediaMap.size());

            ContentResolver contentResolver = getContentResolver();
            String fileExtension = MimeTypeMap.getSingleton()
                    .getExtensionFromMimeType(contentResolver.getType(key.uri));
            handlePickedMedia(key.uri, key.path, fileExtension);

            if (batchSize == selectedCount) {
                mediaAdapter.selectedItems.clear();
                batchSize = 1;
            }
        }
    }

    /**
     * Without the CAMERA permission, it requests it with code 2 and returns;
     * onRequestPermissionsResult calls openCamera again when it is granted. Otherwise it closes
     * the media panel and starts the capture intent with a FileProvider URI for a new image path,
     * under the authority package name plus ".provider". The result arrives as request code 1.
     */
    public final void openCamera() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            AppUtils.logDebugDetail(getClass().getSimpleName(), "Requesting CAMERA permission");
            requestPermissions(new String[]{"android.permission.CAMERA"}, 2);
            return;
        }
        if (bottomBar != null) {
            setBottomBarVisible(false);
        }
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File photoFile;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            ex.printStackTrace();
            photoFile = null;
        }
        if (photoFile != null) {
            captureUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
            intent.putExtra("output", captureUri);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Sets the contact menu item's title to an icon and a resource string, using the same
     * leading-space ImageSpan layout as the mute item. Nothing happens without a toolbar or while
     * its menu is empty.
     */
    public final void updateContactMenuItem() {
        if (toolbar != null && toolbar.getMenu().size() > 0) {
            ImageSpan imageSpan = new ImageSpan(this, 2131230931);
            String buttonText = "    " + getResources().getString(2131951973);
            SpannableString spannableString = new SpannableString(buttonText);
            spannableString.setSpan(imageSpan, 0, 1, 0);
            MenuItem contactItem = toolbar.getMenu().findItem(2131362837);
            contactItem.setTitle(spannableString);
        }
    }

    /**
     * Titles the four group-menu items with an icon in front of each resource string. This only
     * works after onResume has inflated the group menu.
     */
    public final void updateGroupMenuItems() {
        AppUtils.logDebugDetail("Toolbar menu size", "" + toolbar.getMenu().size());
        if (toolbar != null && toolbar.getMenu().size() > 0) {
            ImageSpan firstSpan = new ImageSpan(this, 2131231111);
            SpannableString firstTitle = new SpannableString("    " + getResources().getString(2131952924));
            firstTitle.setSpan(firstSpan, 0, 1, 0);
            toolbar.getMenu().findItem(2131362853).setTitle(firstTitle);

            ImageSpan secondSpan = new ImageSpan(this, 2131231107);
            SpannableString secondTitle = new SpannableString("    " + getResources().getString(2131951679));
            secondTitle.setSpan(secondSpan, 0, 1, 0);
            toolbar.getMenu().findItem(2131362834).setTitle(secondTitle);

            ImageSpan thirdSpan = new ImageSpan(this, 2131231110);
            SpannableString thirdTitle = new SpannableString("    " + getResources().getString(2131952695));
            thirdTitle.setSpan(thirdSpan, 0, 1, 0);
            toolbar.getMenu().findItem(2131362847).setTitle(thirdTitle);

            ImageSpan fourthSpan = new ImageSpan(this, 2131231109);
            SpannableString fourthTitle = new SpannableString("    " + getResources().getString(2131952225));
            fourthTitle.setSpan(fourthSpan, 0, 1, 0);
            toolbar.getMenu().findItem(2131362843).setTitle(fourthTitle);
        }
    }

    /**
     * Shows a cancelable alert whose positive and negative buttons dispatch to DialogClickListener
     * codes 3 and 2 on this activity.
     */
    public final void showErrorDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getString(2131952859), new DialogClickListener(this, 3));
        builder.setNegativeButton(getString(2131951812), new DialogClickListener(this, 2));
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Opens the options sheet for one media URI. The matching placeholder in pendingMessages and
     * the matching attachment in ObjectHolder.primary are looked up by URI, and either stays null
     * if not found. The first option gets both, the second gets only the message. Cancel, dismiss
     * and a drag to hidden all run through the sheet's listeners.
     */
    @Override
    public final void onUriReceived(Uri uri) {
        ConversationMessage pendingMediaMessage = null;
        for (Object item : pendingMessages) {
            ConversationMessage message = (ConversationMessage) item;
            // mediaUri is compared on every pending message, so each entry is expected to have
            // one.
            if (message.mediaUri.equals(uri)) {
                pendingMediaMessage = message;
                break;
            }
        }

        ObjectHolder holder = ObjectHolder.getInstance();
        ArrayList attachments;
        synchronized (holder) {
            attachments = (ArrayList) holder.primary;
        }
        MediaAttachment mediaAttachment = null;
        for (Object item : attachments) {
            MediaAttachment attachment = (MediaAttachment) item;
            if (attachment.uri.equals(uri)) {
                mediaAttachment = attachment;
                break;
            }
        }

        View view = getLayoutInflater().inflate(2131558651, null);
        RelativeLayout primaryOption = (RelativeLayout) view.findViewById(2131362889);
        RelativeLayout secondaryOption = (RelativeLayout) view.findViewById(2131362888);
        primaryOption.setOnClickListener(new ClickDispatchListener(this, pendingMediaMessage, mediaAttachment, 0));
        secondaryOption.setOnClickListener(new ActionClickListener(this, 2, pendingMediaMessage));
        dialog.setContentView(view);
        dialog.setOnCancelListener(new CancelDispatchListener(0, this));
        dialog.setOnDismissListener(new DismissDispatchListener(0, this));
        dialog.getBehavior().addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Dragged away: the options close as if cancelled.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    dialog.cancel();
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });
        // A transparent window background leaves only the inflated layout visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();
    }

    /**
     * Shows a short snackbar, since -1 is Snackbar.LENGTH_SHORT. The local snackbar is not kept in
     * the field, so onPause does not dismiss it. Failures, such as a missing anchor view, are only
     * printed.
     */
    public final void showSnackbar(String messageText) {
        try {
            View view = findViewById(2131363199);
            Snackbar snackbar = Snackbar.make(view, messageText, -1);
            snackbar.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Schedules MediaLoadRunnable code 3 on the shared executor each time the message list
     * changes.
     */
    public final void refreshMessageView() {
        LinphoneActivity.executor.submit(new MediaLoadRunnable(this, 3));
    }

    /**
     * Keeps the adapter's map itself, not a copy, so later changes in the adapter are visible
     * here. Updates the count badge, hidden when the selection is empty.
     */
    @Override
    public final void onSelectionChanged(LinkedHashMap selection) {
        selectedMediaMap = selection;
        selectedCount = selection.size();
        if (selection.size() > 0) {
            selectedCountView.setVisibility(View.VISIBLE);
            selectedCountView.setText("" + selection.size());
        } else {
            selectedCountView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Appends an incoming message and vibrates for event 7. Participant add and remove
     * notification types are dropped. So are chat, sms, chat-media and mms messages whose fromUid
     * contains the subscriber user, because the local copy was already added when it was sent.
     * Participant add, remove and leave messages also rebuild participants from the message's
     * list.
     */
    public final void onNewMessage(ConversationMessage newMessage) {
        if (!newMessage.type.equals("chat-participant-remove-notification") && !newMessage
                .type.equals("chat-participant-add-notification")) {
            if (!newMessage.type.equals("chat") || !newMessage.fromUid.contains(
                    UserSession.getSubscriberUser())) {
                if (!newMessage.type.equals("sms") || !newMessage.fromUid.contains(
                        UserSession.getSubscriberUser())) {

                    if (!newMessage.type.equals("chat-media") || !newMessage.fromUid.contains(
                            UserSession.getSubscriberUser())) {
                        if (!newMessage.type.equals("mms") || !newMessage.fromUid
                                .contains(UserSession.getSubscriberUser())) {

                            if (newMessage.type.equals("chat-participant-remove") ||
                                    newMessage.type.equals("chat-participant-add") ||
                                    newMessage.type.equals("chat-participant-leave")) {
                                ArrayList pps = newMessage.participants;
                                participants = ChatAndSmsDetailsBubbleActivity
                                        .formatParticipants(ChatAndSmsDetailsBubbleActivity.smsAni,
                                                            pps);
                            }

                            ConversationMessageLoader.messages.add(newMessage);
                            messageAdapter.addMessage(newMessage);
                            refreshMessageView();

                            AppPrefsUtils.vibrateForEvent(7, this);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the one-to-one contact by the formatted number, cut before any '@'. An empty number
     * leaves contact unchanged; a lookup that finds nothing may set it to whatever findContact
     * returns.
     */
    public final void updateChatContact() {
        final String formattedNumber = formatContactNumber(contactNumber);

        AppUtils.logDebugDetail(getClass().getSimpleName(), "updateChatContact: Number received " +
                formattedNumber + ", original number: " + contactNumber);

        if (formattedNumber.length() == 0) {
            return;
        }
        contact = ContactUtility.findContact(formattedNumber.contains("@") ? formattedNumber
                .substring(0, formattedNumber.indexOf("@")) : formattedNumber);
    }

    /**
     * Reads the first element of the media response. When it has "remotepath", the backslashes are
     * removed and the result becomes the pending message's URI, so "a\/b" turns into "a/b". The id
     * is always taken from the same element. The message is then delivered through onNewMessage.
     * Parse errors are printed and the message is not delivered.
     */
    public final void onMediaUrlReceived(JSONArray element) {
        AppUtils.logDebugDetail("Node media return", element.toString());
        try {
            String replacedRemotePath;

            if (element.getJSONObject(0).has("remotepath")) {
                replacedRemotePath = element.getJSONObject(0).getString("remotepath")
                        .replaceAll("\\\\", "");
                pendingMessage.mediaUri = Uri.parse(replacedRemotePath);
            }

            AppUtils.logDebugDetail("Retrieved media URL", pendingMessage.mediaUri.toString());

            pendingMessage.id = element.getJSONObject(0).getString("id");

            onNewMessage(pendingMessage);
            refreshMessagesIfResumed();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Opens the add-participant screen.
     */
    @Override
    public final void stopRinging() {
        openAddParticipant();
    }

    /**
     * Walks the visible rows from the second-to-last down to the first. For view types 0 and 2, it
     * hides the timestamp view of own messages that follow the previous message within a minute.
     * Rows that are off screen have no holder and are skipped, as is the last message.
     */
    @Override
    public final void refresh() {
        if (messageAdapter == null) {
            return;
        }
        for (int messageIndex = messageAdapter.messages.size() - 2; messageIndex >= 0; messageIndex--) {
            RecyclerView.ViewHolder holder = messageList.findViewHolderForAdapterPosition(messageIndex);
            ConversationMessage refreshedMessage = messageAdapter.getMessage(messageIndex);
            if (holder != null && refreshedMessage != null) {

                int type = holder.getItemViewType();
                String senderOfMessage = refreshedMessage.fromUid;

                // Hide the timestamp of own messages sent within a minute of the previous one.
                switch (type) {
                    case 0:
                        if (senderOfMessage.contains(UserSession.getSubscriberUser())
                                && isWithinOneMinute(refreshedMessage, messageIndex)) {
                            ConversationViewHolder updatedHolder = (ConversationViewHolder) holder;
                            updatedHolder.itemView.findViewById(2131363416)
                                    .setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        if (senderOfMessage.contains(UserSession.getSubscriberUser())
                                && isWithinOneMinute(refreshedMessage, messageIndex)) {
                            AttachmentViewHolder updatedHolder = (AttachmentViewHolder) holder;
                            updatedHolder.itemView.findViewById(2131363258)
                                    .setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Receives content committed from the keyboard, such as a sticker or image, and sends it
     * through handlePickedMedia with the extension derived from its MIME type.
     */
    @Override
    public final void handle(InputContentInfoCompat resource) {
        // Read access to the committed content is asked for before its URI is used.
        resource.requestPermission();

        // Get the Uri of the selected file
        Uri uri = resource.getContentUri();

        ContentResolver contentResolver = getContentResolver();
        String contentURI = contentResolver.getType(uri);
        String fileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentURI);

        handlePickedMedia(uri, uri.getPath(), fileExtension);
    }

    /**
     * Handles results only when resultCode is RESULT_OK, then always forwards to super. Request 0
     * is the gallery: a multi-select ClipData sends each URI in turn, and otherwise the single
     * data URI is sent. Request 1 is the camera: the captured file becomes a "jpeg" placeholder
     * and MediaLoadRunnable code 2 is scheduled.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (data != null && data.getClipData() != null && data.getClipData()
                        .getItemCount() > 0) {
                    for (int l = 0; l < data.getClipData().getItemCount(); ++l) {
                        Uri imageUri = data.getClipData().getItemAt(l).getUri();
                        if (imageUri != null) {
                            ContentResolver contentResolver = getContentResolver();
                            String contentURI = contentResolver.getType(imageUri);
                            String fileExtension = MimeTypeMap.getSingleton()
                                    .getExtensionFromMimeType(contentURI);
                            handlePickedMedia(imageUri, imageUri.getPath(), fileExtension);
                        }
                        try {
                            // The 700 ms sleep between items runs on the calling thread, so
                            // picking n items blocks it for about 0.7 seconds per item.
                            Thread.sleep(700);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (data != null && data.getData() != null) {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        ContentResolver contentResolver = getContentResolver();
                        String contentURI = contentResolver.getType(selectedImage);
                        String fileExtension = MimeTypeMap.getSingleton()
                                .getExtensionFromMimeType(contentURI);
                        handlePickedMedia(selectedImage, selectedImage.getPath(), fileExtension);
                    }
                }
            } else if (requestCode == 1) {
                ChatAndSmsDetailsBubbleActivity.this.createMediaMessage(captureUri, capturePath,
                                                                        "jpeg");
                LinphoneActivity.executor.submit(new MediaLoadRunnable(this, 2));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the screen in a fixed order. Limits and contacts come first, then the intent extras,
     * then session matching, SMS mode and views, then the first load, and finally the socket
     * listeners. setBottomBarVisible, getSelectedContact and the send path all need the fields
     * assigned here.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(2131558428);


        // The user session is loaded from preferences when it is missing. Both size limits are
        // then recomputed, because the static initialisers may have run while UserSession.instance
        // was still null.
        if (UserSession.instance == null) {
            UserSession.instance = AppPrefsUtils.loadUser(this);
        }
        maxVideoSize = !UserSession.instance.maxMmsSize.equals("") ? Integer.parseInt(
                UserSession.instance.maxMmsSize) : 1000000;
        maxUploadSize = UserSession.instance.maxMessageSize == 0 ? 20000000 :
                (int) UserSession.instance.maxMessageSize;

        // Device contacts are loaded on the executor only when the cache is empty and
        // READ_CONTACTS is granted. Server contacts are reloaded from preferences when their list
        // is empty.
        if (ContactCard.allContacts == null || ContactCard.allContacts.isEmpty()) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                LinphoneActivity.executor.submit(new MediaLoadRunnable(this, 1));
            }

        }

        if (ServerContact.regularContacts == null || ServerContact.regularContacts.isEmpty()) {
            AppPrefsUtils.loadContacts(this);
        }

        if (getIntent() != null && getIntent().getExtras() != null) {

            Bundle bundle = getIntent().getExtras();
            sessionId = bundle.getString("id", null);
            contactNumber = bundle.getString("number", null);

            fromUid = bundle.getString("from_uid", null);
            // Notifications count as enabled only when "muted" is exactly "no"; a missing extra
            // counts as muted.
            notificationsEnabled = bundle.getString("muted", "").equals("no");

            smsAni = bundle.getString("smsani");

            String formattedParticipants = bundle.getString("participants");

            ArrayList<String> chatParticipants = null;
            if (formattedParticipants != null) {
                // StringTokenizer skips empty tokens, so "a,,b" yields ["a", "b"] before
                // formatParticipants runs.
                StringTokenizer customTokenizer = new StringTokenizer(formattedParticipants, ",");
                chatParticipants = new ArrayList<String>();

                while (customTokenizer.hasMoreTokens()) {
                    String token = customTokenizer.nextToken();
                    chatParticipants.add(token);
                }
            }

            participants = formatParticipants(smsAni, chatParticipants);
            // A group is any conversation with a non-empty participant list after formatting.
            isGroupChat = participants != null && !participants.isEmpty();

            notificationSessionName = bundle.getString("notification_session_name");

            bundle.getInt("notification_id");
        }

        prefs = getSharedPreferences(getString(2131952905), Context.MODE_PRIVATE);

        AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity first contact number",
                                contactNumber);
        ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(this, 2132017443);

        dialog = new BottomSheetDialog(contextThemeWrapper);

        if (participants != null) {
            AppUtils.logDebugDetail("Chat participants", participants.toString());
        }


        AppUtils.logDebugDetail("Is group chat", "" + isGroupChat);

        // ViewModelProvider returns the same MmsItemViewModel across configuration changes, which
        // is where onResume finds the saved session key, cached flags and scroll index.
        viewModel = (MmsItemViewModel) new ViewModelProvider(this).get(MmsItemViewModel.class);
        viewModel.isLoading = notificationsEnabled;

        viewModel.mmsItems.observe(this, new LiveDataObserver(this, 0));


        // Without a session id, the contact number is used to mark its session read and to obtain
        // the id, and the contact is looked up directly.
        if (sessionId == null && contactNumber != null) {
            sessionId = ConversationSession.markSessionRead(contactNumber);
            contact = ContactUtility.findContact(contactNumber);


        }
        // When the session is in the loaded list, it is marked "read", and its address and
        // secondary contact replace contactNumber and contact.
        if (!"".equals(sessionId)) {
            for (int sessionIndex = 0; sessionIndex < ConversationSession.sessions.size(); sessionIndex++) {
                if (((ConversationSession) ConversationSession.sessions.get(sessionIndex)).sessionId.equals(sessionId)) {

                    currentConversation = (ConversationSession) ConversationSession.sessions.get(sessionIndex);
                    ConversationSession matchingSession = (ConversationSession) ConversationSession.sessions.get(sessionIndex);
                    matchingSession.readState = "read";

                    contactNumber = currentConversation.address;
                    contact = currentConversation.secondaryContact;
                    AppUtils.logDebugDetail("Contact number", contactNumber);
                    break;
                }
            }
        }
        AppUtils.logDebugDetail(getClass().getSimpleName() + " orig number before formatting",
                                contactNumber);
        contactNumber = formatContactNumber(contactNumber);


        if(isGroupChat){
            String groupChatTitle = "";
            if(notificationSessionName == null || notificationSessionName.equals("")){
                AppUtils.logDebugDetail("Get participant names", "onCreate");
                groupChatTitle = getParticipantNames(participants);
                AppUtils.logDebugDetail("New sms group", groupChatTitle);

            } else{
                groupChatTitle = notificationSessionName;
                AppUtils.logDebugDetail("New sms group", "group chat name: " + groupChatTitle);

            }
        }

        getString(2131952086);
        getString(2131952221);

        ContextCompat.getColor(this, 2131100520);

        new WeakDrawableSpan(this, 2131231105);

        // SMS mode is decided here, after contactNumber and participants have their final values.
        isSmsMode = ChatAndSmsDetailsBubbleActivity.isSmsConversation();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // With storage access already granted, TaskThread code 3 starts right away; otherwise
            // it starts only after the permission result for code 55.
            new TaskThread(3, this).start();
        }

        instance = this;

        mediaList = (RecyclerView) findViewById(2131363096);
        messageInput = (RichContentEditText) findViewById(2131362410);

        messageInput.setCallback(this);
        selectedCountView = (TextView) findViewById(2131363015);
        attachImage = (ImageView) findViewById(2131361966);
        bottomBar = findViewById(2131362884);
        attachContainer = (RelativeLayout) findViewById(2131361967);
        progressBar = (ProgressBar) findViewById(2131363143);


        // The attach controls are hidden when MMS is disabled for the account or
        // UserSession.supportsApi41 reports false.
        if (!UserSession.instance.mmsEnabled || !UserSession.supportsApi41()) {
            attachImage.setVisibility(View.GONE);
            attachContainer.setVisibility(View.GONE);
        }

        ImageButton sendButton = (ImageButton) findViewById(2131362691);
        ImageButton attachButton = (ImageButton) findViewById(2131362692);
        // Send, attach, attach container and attach image dispatch to ChatClickListener codes 0 to
        // 3.
        sendButton.setOnClickListener(new ChatClickListener(this, 0));
        attachButton.setOnClickListener(new ChatClickListener(this, 1));
        attachContainer.setOnClickListener(new ChatClickListener(this, 2));
        attachImage.setOnClickListener(new ChatClickListener(this, 3));

        messageAdapter = new ChatAdapter(new ArrayList(), this, this, this, this, isGroupChat, isSmsMode);
        messageList = (RecyclerView) findViewById(2131362716);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom and shows them first.
        linearLayoutManager.setStackFromEnd(true);
        messageList.setLayoutManager(linearLayoutManager);
        messageList.setHasFixedSize(false);
        messageList.setAdapter(messageAdapter);

        messageList.addOnScrollListener(new ScrollListener(1, this));

        mediaAdapter = new MediaGridAdapter(this);
        // Gallery thumbnails are laid out in two rows that scroll horizontally.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);

        mediaList.setLayoutManager(gridLayoutManager);
        mediaList.setHasFixedSize(true);
        mediaList.setAdapter(mediaAdapter);

        smsBanner = (RelativeLayout) findViewById(2131362702);
        Button continueSms = (Button) findViewById(2131362029);
        continueSms.setOnClickListener(new ChatClickListener(this, 4));

        // With at least one own number, fromNumber is set from getSelectedContact. In SMS mode the
        // banner shows that number, and the attach controls are hidden when the entry's exact flag
        // is false. In chat mode the banner is hidden.
        if (DirectoryFilter.history != null && DirectoryFilter.history.size() >= 1) {
            DirectoryFilter selectedContact = getSelectedContact();
            fromNumber = selectedContact.prefix;
            String extension = contactNumber.indexOf('@') > -1 ? contactNumber.substring(0,
                    contactNumber.indexOf('@')) : contactNumber;

            if (isSmsMode) {
                String mNumber = getString(2131952737) + " " + PhoneFormatter
                        .format(selectedContact.prefix);
                smsBanner.setVisibility(View.VISIBLE);
                TextView selectedContactNumberView = (TextView) findViewById(2131363260);
                selectedContactNumberView.setPadding(0, 0, 40, 0);
                selectedContactNumberView.setText(mNumber);
                isSmsMode = true;
                if (!selectedContact.exact) {
                    attachImage.setVisibility(View.GONE);
                    attachContainer.setVisibility(View.GONE);
                }

                if (!DirectoryFilter.history.isEmpty()) {
                    // Offer the number picker only if another usable number exists.
                    boolean showNumberPicker = true;
                    // With participants null and more than one own number, the picker is always
                    // offered. Otherwise it is offered only if a negated entry other than
                    // fromNumber exists, so a single-number account gets no picker.
                    if (ChatAndSmsDetailsBubbleActivity.participants != null || DirectoryFilter.history
                            .size() <= 1) {
                        showNumberPicker = false;
                        for (DirectoryFilter cd : DirectoryFilter.history) {
                            if (!cd.prefix.equals(fromNumber) && cd.negated) {
                                showNumberPicker = true;
                                break;
                            }
                        }
                    }
                    if (showNumberPicker) {
                        ImageView dropdownView = (ImageView) findViewById(2131362140);
                        ViewGroup.LayoutParams imageLp = dropdownView.getLayoutParams();
                        imageLp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        dropdownView.setLayoutParams(imageLp);

                        smsBanner.setOnClickListener(new ChatClickListener(this, 5));
                        dropdownView.setOnClickListener(new ChatClickListener(this, 6));
                        selectedContactNumberView.setOnClickListener(new ChatClickListener(this, 7));
                    }
                }
            } else {
                smsBanner.setVisibility(View.GONE);
            }
        }

        if(isGroupChat){
            String groupChatTitle = "";
            if(notificationSessionName == null || notificationSessionName.equals("")){
                AppUtils.logDebugDetail("Get participant names", "onCreateView");

                groupChatTitle = getParticipantNames(participants);
                AppUtils.logDebugDetail("New sms group", groupChatTitle);

            } else{
                groupChatTitle = notificationSessionName;
                AppUtils.logDebugDetail("New sms group", "group chat name: " + groupChatTitle);
            }

        }

        // Starts the first page load; onResume may request it again.
        refreshMessages(true);

        toolbar = (Toolbar) findViewById (2131363442);
        toolbar.setOnMenuItemClickListener(new r_2(5, this));


        // The socket is set up only when the API or portal socket URL is set. Crashlytics gets
        // "subscriber@domain@server" as user id when the subscriber user is non-empty.
        if (!UserSession.instance.apiBaseUrl.equals("") || !UserSession.instance.portalSocketUrl.equals("")) {
            try {
                if (socket == null) {
                    socket = ServerSockets.createSocket();
                }

                String oldId = UserSession.getSubscriberUser() + "@" + UserSession.getDomain() + "@" + UserSession.getServerName();
                AppUtils.logInfoDetail(this.getClass().getSimpleName(), "Crashlytics onResume uId=" + oldId);
                if (UserSession.getSubscriberUser() != null && !UserSession.getSubscriberUser().equals("")) {
                    FirebaseCrashlytics.getInstance().setUserId(oldId);
                }

                // The socket is static and outlives this activity. Each onCreate adds listeners
                // that hold a reference to this instance, and onDestroy removes them.
                socket.on("connect", connectListener);
                socket.on("disconnect", disconnectListener);
                socket.on("connect_error", connectErrorListener);
                socket.on("uc-mesg", messageEventListener);
                socket.on("contacts-domain", domainContactsListener);
                socket.on("chatavailable", chatAvailableListener);
                if (!socket.connected()) {
                    socket.connect();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Dialog visibility and dialog text are observed through LiveDataObserver codes 1 and 2,
        // next to code 0 for the MMS items.
        messageViewModel = (DialogStateViewModel) new ViewModelProvider(this).get(DialogStateViewModel.class);
        messageViewModel.dialogVisible.observe(this, new LiveDataObserver(this, 1));
        messageViewModel.dialogMessage.observe(this, new LiveDataObserver(this, 2));

    }

    /**
     * Removes exactly the listener objects added in onCreate, so the shared socket no longer calls
     * into this activity. instance is cleared even if a newer activity has already replaced it.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (socket != null) {
            socket.off("connect", connectListener);
            socket.off("disconnect", disconnectListener);
            socket.off("connect_error", connectErrorListener);
            socket.off("uc-mesg", messageEventListener);
            socket.off("contacts-domain", domainContactsListener);
            socket.off("chatavailable", chatAvailableListener);
        }
        instance = null;
        AppUtils.logDebugDetail(getClass().getSimpleName(), "onDestroy");
    }

    /**
     * Saves the adapter's loaded flags into the ViewModel, closes the media panel, spinner,
     * keyboard and read-only snackbar, and disconnects the socket. onResume connects it again.
     */
    @Override
    public final void onPause() {
        super.onPause();

        // Waits until no other thread holds the lock.
        synchronized (lock) {

        }
        if (viewModel != null) {
            viewModel.itemCache = messageAdapter.loadedFlags;
        }
        setBottomBarVisible(false);
        progressBar.setVisibility(View.INVISIBLE);
        ChatAndSmsDetailsBubbleActivity.scrollPosition = 0;
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        if (snackbar != null) {
            snackbar.dismiss();
            snackbar = null;
        }

        if (ChatAndSmsDetailsBubbleActivity.socket != null && ChatAndSmsDetailsBubbleActivity.socket.connected()) {
            ChatAndSmsDetailsBubbleActivity.socket.disconnect();
        }

        isResumed = false;
        AppUtils.logDebugDetail(getClass().getSimpleName(), "onPause");
    }

    /**
     * Request 55 is storage and starts the media TaskThread; request 2 is the camera and retries
     * openCamera. A grant result of 0 is PERMISSION_GRANTED. A denial shows an error dialog whose
     * text has "appname" replaced with the application name.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 55) {
            if (grantResults.length > 0 && permissions[0].equals("android.permission.READ_EXTERNAL_STORAGE") && grantResults[0] == 0) {
                new TaskThread(3, this).start();
            } else {
                showErrorDialog(getString(2131952821), getString(2131952822).replaceAll("appname", "Example Messenger"));
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && permissions[0].equals("android.permission.CAMERA") && grantResults[0] == 0) {
                openCamera();
            } else {
                showErrorDialog(getString(2131951810), getString(2131951811).replaceAll("appname", "Example Messenger"));
            }
        }
    }

    /**
     * Runs on every return to the screen. The toolbar menu is cleared and inflated again, so items
     * are never added twice. super.onResume is called last, after the socket has been told to
     * connect.
     */
    @Override
    public final void onResume() {

        AppUtils.logDebugDetail(getClass().getSimpleName(), "onResume");
        instance = this;


        Intent intent = getIntent();
        // The sender number is read again, because the picker or the saved preference may have
        // changed it since onCreate.
        DirectoryFilter selectedContact = getSelectedContact();


        if (toolbar != null && toolbar.getMenu() != null) {
            toolbar.getMenu().clear();
        }
        if (selectedContact != null) {
            fromNumber = selectedContact.prefix;

            if ((isSmsMode && !selectedContact.exact) || !UserSession.supportsApi41()) {
                attachImage.setVisibility(View.GONE);
                attachContainer.setVisibility(View.GONE);
            }
        }


        // A saved session key equal to sessionId means the loader still holds this conversation,
        // so the adapter is refilled from memory with its cached flags and mute state. Any other
        // key is replaced, the adapter is cleared and a fresh load starts.
        if (viewModel != null) {
            AppUtils.logDebugDetail("ConversationSession IDs", "Current: " + sessionId + ", Saved: " + viewModel.filterKey);
            String savedSessionId = viewModel.filterKey;
            if (savedSessionId != null && savedSessionId.equals(sessionId)) {
                AppUtils.logDebugDetail("Messages retrieved from ViewModel", "true");
                messageAdapter.setMessages(ConversationMessageLoader.messages, false);
                messageAdapter.loadedFlags = viewModel.itemCache;
                notificationsEnabled = viewModel.isLoading;
            } else {
                viewModel.filterKey = sessionId;
                AppUtils.logDebugDetail("Adapter cleared", "true");
                messageAdapter.clearMessages();
                refreshMessages(true);
            }


        }

        // Refresh when opened from a chat notification that still has unread messages, or unless skipped.
        boolean hasPendingNotifications = false;
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                String mode = bundle.getString("starting_screen");
                if (mode != null && mode.equals("chat_tab")) {
                    String notificationSessionId = bundle.getString("session_id");

                    if (notificationSessionId != null && !notificationSessionId.equals("")) {
                        Map map = AppPrefsUtils.loadNotificationMap(this);

                        if (map != null) {
                            ArrayList ids = (ArrayList) map.get(notificationSessionId);
                            hasPendingNotifications = ids != null && !ids.isEmpty();
                        }
                    }
                }
            }
        }
        // The load runs when the launching chat notification still has ids, or when no skip was
        // requested. The skip flag is used up either way.
        if (hasPendingNotifications || !skipRefreshOnResume) {
            refreshMessages(true);
        }
        skipRefreshOnResume = false;


        try {
            AppUtils.logDebugDetail("Is group chat onResume", "" + isGroupChat);
            // One-to-one chats are titled with the contact's formatted name, or the formatted
            // number when there is none. The call item's text depends on whether a contact was
            // found.
            if (!isGroupChat) {
                updateChatContact();
                if (contact != null && contact.getFormattedName(this) != null) {
                    toolbar.setTitle(contact.getFormattedName(this));
                } else {
                    AppUtils.logDebugDetail("Setting to contact number", "onResume");
                    toolbar.setTitle(PhoneFormatter.format(contactNumber));
                }

                toolbar.inflateMenu(2131689477);
                boolean enableNotifications = notificationsEnabled;

                updateMuteMenuItem(fromUid, enableNotifications, false);
                updateCallMenuItem(contact != null);

                updateContactMenuItem();

            } else {
                toolbar.inflateMenu(2131689481);

                if(notificationSessionName == null || notificationSessionName.equals("")){

                    AppUtils.logDebugDetail("Get participant names", "onResume");
                    String groupChatTitle = getParticipantNames(participants);

                    toolbar.setTitle(groupChatTitle);
                } else{
                    toolbar.setTitle(notificationSessionName);

                }


                updateGroupMenuItems();

                boolean enableNotifications = notificationsEnabled;

                updateMuteMenuItem(fromUid, enableNotifications, true);
            }

            DirectoryFilter matchingContact = findMatchingContact();
            // An SMS group becomes read-only when no own number matches a participant, or when the
            // match is not negated or lacks MMS support. The input is disabled and an indefinite
            // snackbar (-2 is LENGTH_INDEFINITE) explains why; onPause dismisses it.
            if (isSmsMode && isGroupChat && (matchingContact == null || !matchingContact.negated || !UserSession.instance.supportsMms(matchingContact))) {
                AppUtils.logDebugDetail(getClass().getSimpleName(), "Disabling conversation as read only");
                try {
                    readOnly = true;
                    messageInput.setEnabled(false);
                    smsBanner.setVisibility(View.GONE);
                    snackbar = Snackbar.make(findViewById(2131363199), getString(2131951814), -2);
                    snackbar.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Notify thread.
        synchronized (lock) {
            // Wakes any thread waiting on lock, the same monitor onPause synchronizes on.
            lock.notifyAll();
        }

        try {
            // Scrolls back to the index stored by onMessagesReceived, but only if it still lies
            // inside the loader's list.
            if (viewModel != null && viewModel.pageCount >= 0 && viewModel.pageCount < ConversationMessageLoader.messages.size()) {
                messageList.scrollToPosition(viewModel.pageCount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        isResumed = true;
        if (ChatAndSmsDetailsBubbleActivity.socket != null) {
            ChatAndSmsDetailsBubbleActivity.socket.connect();
        }
        AppUtils.logDebugDetail(getClass().getSimpleName(), "Activity resumed");
        super.onResume();
    }

    /**
     * A shortNumber of up to 6 characters, with no session or a session with an empty userName, is
     * sent as chat: "2001" goes as chat and "15551234567" as SMS. In both paths the local copy is
     * added to the list before the request is queued. The session id is taken from the first
     * loaded message, then from sessionId, and is otherwise "-1emptysession".
     */
    public void onSendClicked(View sendButton) {
        AppUtils.logDebugDetail(getClass().getSimpleName(), "onSendClicked");

        String currentDestination = contactNumber;
        shortNumber = currentDestination;

        if (currentDestination.indexOf('@') > -1) {
            shortNumber = currentDestination.substring(0, contactNumber.indexOf('@'));
        }

        boolean chatAdHoc = shortNumber.length() <= 6 && (currentConversation == null || "".equals(currentConversation.userName));

        if (chatAdHoc) {
            RichContentEditText inputTextView = (RichContentEditText) findViewById(2131362410);
            String message = inputTextView.getText().toString().trim();

            try {
                // URLEncoder turns spaces into "+" and escapes '&' and '=', so the text cannot
                // break the query string built below.
                message = URLEncoder.encode(message, "utf-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            String newId = "-1emptysession";
            if (!ConversationMessageLoader.messages.isEmpty()) {
                newId = ((ConversationMessage) ConversationMessageLoader.messages.get(0)).sessionId;
            } else if (ChatAndSmsDetailsBubbleActivity.sessionId != null && !ChatAndSmsDetailsBubbleActivity.sessionId.equals("")) {
                newId = ChatAndSmsDetailsBubbleActivity.sessionId;
            }
            ConversationMessage newMessage = new ConversationMessage(
                    ColorBlender.currentTimestamp(this), "sent", inputTextView.getText()
                    .toString().trim(),
                    UserSession.getAor(), UserSession.getSubscriberUser(),
                    newId, sessionId);

            ConversationMessageLoader.messages.add(newMessage);
            messageAdapter.addMessage(newMessage);
            refreshMessageView();

            // Chat requests go to shortNumber for one-to-one and to the extension list for groups,
            // with type "chat".
            String url1 = "object=message&action=create&domain=" + UserSession.getDomain() +
                    "&user=" + UserSession.getSubscriberUser() + "&destination=" + (participants == null ? shortNumber : ChatAndSmsDetailsBubbleActivity.this.getParticipantExtensions()) + "&message=" + message + "&type=" +
                    "chat" + "&session_id=" + sessionId;

            LinphoneActivity.executor.submit(new SessionUpdateRunnable(this, url1, 1));
            ((RichContentEditText) findViewById(2131362410)).setText("");
            refreshMessagesIfResumed();
            messageList.scrollToPosition(ConversationMessageLoader.messages.size() - 1);
        } else {
            // SMS needs at least one own number to send from; without one, only a snackbar is
            // shown and the typed text is kept.
            if (DirectoryFilter.history == null || DirectoryFilter.history.size() == 0) {
                showSnackbar(getString(2131952477));
                return;
            }


            String fromNumber = this.fromNumber;
            String text = ((RichContentEditText) findViewById(2131362410)).getText().toString().trim();
            ((RichContentEditText) findViewById(2131362410)).setText("");
            String message = text;
            try {
                message = URLEncoder.encode(text, "utf-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String newId = "-1emptysession";
            if (!ConversationMessageLoader.messages.isEmpty()) {
                newId = ((ConversationMessage) ConversationMessageLoader.messages.get(0)).sessionId;
            } else if (ChatAndSmsDetailsBubbleActivity.sessionId != null && !ChatAndSmsDetailsBubbleActivity.sessionId.equals("")) {
                newId = ChatAndSmsDetailsBubbleActivity.sessionId;
            }

            ConversationMessage newMessage = new ConversationMessage(
                    ColorBlender.currentTimestamp(this), "sent", text,
                    UserSession.getAor(), this.fromNumber,
                    newId, sessionId);

            ConversationMessageLoader.messages.add(newMessage);

            messageAdapter.addMessage(newMessage);
            refreshMessageView();


            String url = "object=message&action=create&domain=" + UserSession.getDomain() +
                    "&user=" + UserSession.getSubscriberUser();

            // One-to-one SMS goes to the formatted contactNumber and a group to the extension
            // list, with type "sms" and from_num set to the chosen own number.
            url += "&destination=" + (participants == null ? ChatAndSmsDetailsBubbleActivity.contactNumber : ChatAndSmsDetailsBubbleActivity.this.getParticipantExtensions()) +
                    "&message=" + message + "&type=" +
                    "sms" + "&from_num=" + fromNumber + "&session_id=" + sessionId;


            AppUtils.logDebugDetail("Addl", url);
            LinphoneActivity.executor.submit(new SessionUpdateRunnable(this, url, 1));
            messageList.scrollToPosition(ConversationMessageLoader.messages.size() - 1);
        }
    }

    /**
     * Opens LinphoneActivity on its "add_participant" screen. It passes the other participants,
     * the session id, the current participants and a flag that is true for chat, and brings an
     * existing instance to the front without creating a new one.
     */
    public final void openAddParticipant() {
        Intent intent = new Intent(this, LinphoneActivity.class);
        intent.putExtra("starting_screen", "add_participant");

        intent.putExtra("participants", getOtherParticipants());

        intent.putExtra("id", sessionId);
        intent.putExtra("SMS Group", !isSmsMode);

        intent.putExtra("already in convo", participants);

        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");

        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);


        this.startActivity(intent);
    }

    /**
     * Slides the media panel in or out from the bottom over 600 ms, animating its parent layout.
     * GONE is used for hiding, so the panel takes no space while closed.
     */
    public final void setBottomBarVisible(boolean visible) {
        final Slide transition = new Slide(Gravity.BOTTOM);
        transition.setDuration(600);
        transition.addTarget(bottomBar);
        ViewGroup root = (ViewGroup) bottomBar.getParent();
        TransitionManager.beginDelayedTransition(root, transition);
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Titles the call item with the same icon in both cases; only the resource string depends on
     * whether a contact was found. Nothing happens without a toolbar or while its menu is empty.
     */
    public final void updateCallMenuItem(boolean canCall) {
        if (toolbar != null && !canCall && toolbar.getMenu()
                .size() > 0) {
            ImageSpan imageSpan = new ImageSpan(this, 2131230930);

            String buttonText = "    " + getResources().getString(2131951678);
            SpannableString spannableString = new SpannableString(buttonText);
            spannableString.setSpan(imageSpan, 0, 1, 0);


            MenuItem deleteItem = toolbar.getMenu().findItem(2131362852);

            deleteItem.setTitle(spannableString);
        } else if (toolbar != null && canCall && toolbar.getMenu()
                .size() > 0) {
            ImageSpan imageSpan = new ImageSpan(this, 2131230930);

            String buttonText = "    " + getResources().getString(2131952923);
            SpannableString spannableString = new SpannableString(buttonText);

            spannableString.setSpan(imageSpan, 0, 1, 0);

            MenuItem deleteItem = toolbar.getMenu().findItem(2131362852);

            deleteItem.setTitle(spannableString);
        }
    }

}
