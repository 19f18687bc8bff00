/*
 * Joins a video meeting and hosts its web client. onCreate reads the meeting, camera, mic and
 * audio route from the intent, derives the ids and bridge address, hooks a Bluetooth receiver and
 * a call-state listener into the call core, asks the API for attendees, and submits a background
 * token request off the main thread. loadMeeting then configures the WebView and loads the meeting
 * page, and the page reports back through MeetingScriptInterface. Static fields (instance,
 * appContext, localAttendee, meetingAddress, energyFilter) let other classes reach the current
 * meeting. onDestroy undoes each registration, ends calls if this screen placed the bridge call,
 * and clears the statics it owns.
 */
package com.lanralin.snapmobileandroid.video;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telecom.Connection;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.core.AudioDevice;
import org.linphone.core.Core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import androidx.security.crypto.EncryptedSharedPreferences;
import app.activity.listeners.CallManager;
import app.answering.ConsoleChromeClient;
import app.answering.WebPageClient;
import app.api.ApiClient;
import app.callhistory.UserSession;
import app.chat.tasks.ActivityActionRunnable;
import app.contactcenter.ObserverDispatcher;
import app.logging.AppUtils;
import app.meeting.listeners.CallStateListener;
import app.meeting.listeners.MeetingClickListener;
import app.meeting.listeners.MeetingControlClickListener;
import app.meeting.listeners.MeetingLayoutCallback;
import app.meeting.listeners.MeetingScriptCallback;
import app.meeting.listeners.MeetingUiRunnable;
import app.meeting.listeners.SocketEventListener;
import app.meeting.setup.MeetingInfoFragment;
import app.meeting.setup.MeetingInviteDialog;
import app.meeting.setup.MeetingTabsFragment;
import app.ui4.MultiReceiver;
import app.util.CallIdMapper;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import meeting.Attendee;
import meeting.VideoMeeting;
import video.meetings.VideoMeetingsHelper;

/**
 * The meeting screen: the web meeting client in a WebView, joined to the meeting's video bridge
 * call, with the meeting socket feeding attendees, active speaker and chat.
 */
public final class MeetingActivity extends AppCompatActivity {
    public static final String TAG = "MeetingActivityDebug";
    // Audio routes as the join preview passes them: 0 Bluetooth, 1 speaker, 2 earpiece.
    public static final int ROUTE_BLUETOOTH = 0;
    public static final int ROUTE_SPEAKER = 1;
    public static final int ROUTE_EARPIECE = 2;
    /**
     * Milliseconds that shown controls stay up before the delayed runnable in handleAction fires:
     * 4000 ms, or 4 s.
     */
    public static final long CONTROLS_HIDE_DELAY = 4000L;

    /**
     * Set in onCreate. It is cleared in onDestroy only while it still points to that activity, so
     * a newer screen keeps its reference. isMeetingActive, canInvite and the other static helpers
     * read it.
     */
    public static MeetingActivity instance;
    /**
     * Application context that lets the static helpers such as isBluetoothAudioOn work without an
     * activity reference. It is null until the first onCreate.
     */
    public static Context appContext;
    /**
     * isHost checks this attendee's role. onDestroy clears it together with instance.
     */
    public static Attendee localAttendee;
    /**
     * Built from the meeting id in onCreate. For example, id 1234 gives
     * sip:1234.video.bridge@conference-bridge.
     */
    public static String meetingAddress;
    public static String energyFilter;

    public final InviteController controller = new InviteController();
    public final SocketConfig config = new SocketConfig();
    /**
     * Main-looper handler for the controls runnables. handleAction and onDestroy clear all of its
     * pending callbacks with removeCallbacksAndMessages(null).
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final CallStateListener callStateListener = new CallStateListener(this);
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
     * because unregisterReceiver throws for a receiver that is not registered.
     */
    public final MultiReceiver bluetoothReceiver = new MultiReceiver(4, this);

    /**
     * Each socket listener is one class with a code for its event. onDestroy passes these same
     * field objects to socket.off, so a registration must use these instances or it will not be
     * removed.
     */
    public final SocketEventListener inboxPreviousListener = new SocketEventListener(this, 0);
    public final SocketEventListener videoStatusListener = new SocketEventListener(this, 1);
    public final SocketEventListener meetingListener = new SocketEventListener(this, 2);
    public final SocketEventListener meetingEventListener = new SocketEventListener(this, 3);
    // The attendee events change the participants list, so they are handled on the main thread
    // (the socket calls its listeners on its own thread).
    public final Emitter.Listener attendeeListener = args -> runOnUiThread(() -> new SocketEventListener(this, 4).call(args));
    public final Emitter.Listener existingAttendeesListener = args -> runOnUiThread(() -> new SocketEventListener(this, 5).call(args));
    public final SocketEventListener energyListener = new SocketEventListener(this, 6);
    public final SocketEventListener messageListener = new SocketEventListener(this, 7);
    public final SocketEventListener ncsStatusListener = new SocketEventListener(this, 8);
    public final SocketEventListener connectListener = new SocketEventListener(this, 9);
    public final SocketEventListener disconnectListener = new SocketEventListener(this, 10);
    public final SocketEventListener connectErrorListener = new SocketEventListener(this, 11);
    public final SocketEventListener participantListener = new SocketEventListener(this, 12);
    public final SocketEventListener inboxItemListener = new SocketEventListener(this, 13);

    public VideoMeeting meeting;
    public String meetingId;
    public String meetingUrl;
    public String user;
    public String bearer;
    /**
     * When non-null at loadMeeting, it is sent as an Authorization Bearer header on the page
     * request. Null means the page loads without that header.
     */
    public String jwt;
    public String cookie;
    /**
     * Not set in this class. onDestroy detaches the listeners only when it is non-null.
     */
    public Socket socket;

    public WebView webView;
    public View fullscreenView;
    public View controlsView;
    public View loadingView;
    public MeetingInviteDialog meetingInfoDialog;

    /**
     * Starts from the is_video_on extra (default true) and flips on each camera tap.
     * updateMeetingView dims the camera button while it is false.
     */
    public boolean videoOn;
    public boolean frontCamera;
    public boolean micOn;
    /**
     * Holds one of the ROUTE_ constants. updateAudioRoute turns a Bluetooth choice into speaker
     * while bluetoothDisconnected is set.
     */
    public int audioRoute = ROUTE_SPEAKER;
    public boolean cameraFlipped;
    /**
     * Set once the bridge call is placed. It makes onDestroy end all calls on the core.
     */
    public boolean skipCall;
    /**
     * Starts true to match the visible controls. handleAction and runDelayedAction keep it in step
     * with the controls view.
     */
    public boolean controlsVisible = true;
    /**
     * Written by the chat action on the JavaScript bridge thread. The posted runnable reads it
     * only when it runs, so it passes the latest value, not necessarily the one from its own
     * message.
     */
    public boolean showingChat;
    public boolean showingChatPopup;
    public BluetoothDevice activeBluetoothDevice;
    public boolean bluetoothDisconnected;
    public ActiveSpeakerListener activeSpeakerListener;
    public ChatListener chatListener;

    /** Receives the attendee that the energy events mark as speaking. */
    public interface ActiveSpeakerListener {
        void onActiveSpeaker(Attendee attendee);
    }

    /** Receives meeting chat messages while the chat screen is not showing. */
    public interface ChatListener {
        void onMessage(ConversationMessage message);
    }

    /** Holds the contacts picked in the invite list. */
    public static final class InviteController {
        public ArrayList pendingInvites = new ArrayList();
    }

    /** Domain and chat filter the socket subscriptions use. */
    public static final class SocketConfig {
        public String domain;
        public String filter;
    }

    /** Bridge for the web client's window.webkit.messageHandlers.nsWebkitAction calls. */
    public final class MeetingScriptInterface {
        /**
         * WebView calls this on its own background thread, not the UI thread, so every view change
         * is posted with runOnUiThread. Unknown actions are ignored, and malformed JSON is caught
         * and only printed.
         */
        @JavascriptInterface
        public void postMessage(String message) {
            AppUtils.logDebugDetail(TAG, "nsWebkitAction: " + message);
            try {
                JSONObject json = new JSONObject(message);
                String action = json.optString("action");
                // Both actions close the screen, and onDestroy then releases the call and the
                // socket.
                if (action.equals("leave") || action.equals("meetingEnded")) {
                    runOnUiThread(MeetingActivity.this::finish);
                } else if (action.equals("controls")) {
                    // optBoolean gives false when visible is missing, so a bare controls message
                    // counts as a hide.
                    runOnUiThread(new ActivityActionRunnable(2, MeetingActivity.this, json.optBoolean("visible")));
                } else if (action.equals("chat")) {
                    showingChat = json.optBoolean("visible");
                    runOnUiThread(() -> showChat(showingChat));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        instance = this;
        appContext = getApplicationContext();

        fullscreenView = findViewById(R.id.meeting_page_content);
        controlsView = findViewById(R.id.meeting_controls);
        loadingView = findViewById(R.id.meeting_loading);
        webView = findViewById(R.id.meeting_webview);
        fullscreenView.setOnClickListener(new MeetingControlClickListener(this, 0));
        controlsView.setOnClickListener(new MeetingControlClickListener(this, 1));
        findViewById(R.id.meeting_camera_button).setOnClickListener(new MeetingControlClickListener(this, 2));
        findViewById(R.id.meeting_flip_button).setOnClickListener(new MeetingControlClickListener(this, 3));
        findViewById(R.id.meeting_more_button).setOnClickListener(new MeetingControlClickListener(this, 4));
        findViewById(R.id.meeting_leave_button).setOnClickListener(new MeetingClickListener(this, 0));
        findViewById(R.id.meeting_info_button).setOnClickListener(new MeetingClickListener(this, 1));

        Intent intent = getIntent();
        // The id extra and the serialized meeting may each be missing. The lines below fill each
        // from the other, so meeting is never null afterwards, and meetingId stays null only when
        // neither carries an id.
        meetingId = intent.getStringExtra("id");
        meeting = (VideoMeeting) intent.getSerializableExtra("video_meeting");
        videoOn = intent.getBooleanExtra("is_video_on", true);
        frontCamera = intent.getBooleanExtra("is_speaker_on", true);
        micOn = intent.getBooleanExtra("is_mic_on", true);
        // ROUTE_SPEAKER is the default when the preview passed no route.
        audioRoute = intent.getIntExtra("audio_route", ROUTE_SPEAKER);
        if (meeting == null) {
            meeting = new VideoMeeting();
            meeting.id = meetingId;
        }
        if (meetingId == null) {
            meetingId = meeting.id;
        }

        user = UserSession.getSubscriberUser();
        bearer = ApiClient.accessToken;
        // The meeting's own domain wins, and the session domain is used for a meeting without one.
        config.domain = meeting.domain != null ? meeting.domain : UserSession.getDomain();
        config.filter = meeting.chatSessionId;
        energyFilter = meetingId;
        meetingAddress = "sip:" + meetingId + ".video.bridge@conference-bridge";
        meetingUrl = "https://" + MeetingInfoFragment.buildMeetingUrl(meetingId);
        // Reads meeting.getName(), which is safe here only because the null check above always
        // leaves a meeting.
        updateMeetingView();

        IntentFilter filter = new IntentFilter("android.bluetooth.device.action.ACL_DISCONNECTED");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        // Listens for ACL connect, ACL disconnect and adapter connection-state changes. This
        // registration is what onDestroy's unregister assumes.
        registerReceiver(bluetoothReceiver, filter);
        Core core = CallManager.getCore();
        // The call core can be absent. Then no listener is added here, and onDestroy skips removal
        // and call teardown the same way.
        if (core != null) {
            core.addListener(callStateListener);
        }

        // The attendees answer starts the socket (ObserverDispatcher 6).
        if (VideoMeetingsHelper.instance == null) {
            VideoMeetingsHelper.instance = new VideoMeetingsHelper(getApplication());
        }
        VideoMeetingsHelper helper = VideoMeetingsHelper.instance;
        helper.attendees.observe(this, new ObserverDispatcher(6, this));
        requestAttendees(helper);

        // The JWT answer sets the cookie and loads the meeting (ChatTaskRunner 22).
        String refreshToken = "";
        // Reading the encrypted preferences can throw. The failure is printed and the token stays
        // empty, so the request below still goes out with an empty refresh_token.
        try {
            EncryptedSharedPreferences prefs = CallIdMapper.getSecurePreferences(this);
            refreshToken = CallIdMapper.getString(prefs, "refreshtoken", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        String requestBody = "grant_type=refresh_token&refresh_token=" + refreshToken + "&format=json";
        String credentials = UserSession.instance.loginUsername + ":" + UserSession.instance.loginPassword;
        // NO_WRAP keeps the encoded user:password pair free of line breaks.
        String encodedCredentials = Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // Runs on the shared executor off the main thread, so onCreate returns before the page is
        // loaded.
        LinphoneActivity.executor.submit(new android.support.v4.media.e_2(this, requestBody, encodedCredentials, 16));
    }

    /** The meeting's chat and people tabs, over the page while the web client's chat is open. */
    public final void showChat(boolean visible) {
        // Looking up the tag makes repeated calls harmless: a second show adds no second fragment,
        // and a hide with nothing shown does nothing.
        androidx.fragment.app.Fragment tabs = getSupportFragmentManager().findFragmentByTag("MeetingTabs");
        if (visible && tabs == null) {
            MeetingTabsFragment fragment = new MeetingTabsFragment();
            Bundle args = new Bundle();
            args.putSerializable("video_meeting", meeting);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "MeetingTabs").commit();
        } else if (!visible && tabs != null) {
            getSupportFragmentManager().beginTransaction().remove(tabs).commit();
        }
    }

    /**
     * Builds a meeting read request keyed by meetingId with the session's domain and user. The
     * helper is passed three times as the request's handlers, so the answer goes to it rather than
     * to this activity.
     */
    public final void requestAttendees(VideoMeetingsHelper helper) {
        HashMap params = new HashMap<>();
        params.put("object", "meeting");
        params.put("action", "read");
        params.put("domain", UserSession.getDomain());
        params.put("user", UserSession.getSubscriberUser());
        params.put("format", "json");
        params.put("meeting_id", meetingId);
        // Code 4 publishes the attendees of the answer.
        com.lanralin.snapmobileandroid.utilities.VolleyUtility.sendRequestWithRetry(this, UserSession.instance.apiBaseUrl, params, helper, helper, helper, 4, null);
    }

    /**
     * Returns false both when no meeting screen exists and while the current one is finishing.
     */
    public static boolean isMeetingActive() {
        return instance != null && !instance.isFinishing();
    }

    public static boolean isHost() {
        return localAttendee != null && "host".equals(localAttendee.role);
    }

    /** Hosts and the meeting's owner may invite. */
    public static boolean canInvite() {
        // Uses the static instance, so it answers for the current screen. With no screen, only the
        // host role counts.
        return isHost() || (instance != null && UserSession.getSubscriberUser().equals(instance.meeting.user));
    }

    /**
     * Returns whichever connection the map's iterator yields first, or null when the map is empty.
     * With several connections, the map's order decides.
     */
    public static Connection getActiveConnection() {
        Iterator iterator = MyConnectionList.connections.values().iterator();
        return iterator.hasNext() ? (Connection) iterator.next() : null;
    }

    public static boolean isBluetoothAudioOn() {
        // Uses appContext, so a MeetingActivity must have been created at least once before this
        // is called.
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isBluetoothScoOn();
    }

    /** The attendee whose uid or number is the energy event's user. */
    public static Attendee findAttendee(MeetingActivity activity, String user) {
        // A null meeting, attendee list or user returns null. Otherwise the first attendee in list
        // order wins. For example, user 2001 matches uid 2001, uid 2001@anydomain, or phone number
        // 2001.
        if (activity.meeting == null || activity.meeting.attendees == null || user == null) {
            return null;
        }
        for (Object item : activity.meeting.attendees) {
            Attendee attendee = (Attendee) item;
            if ((attendee.uid != null && (attendee.uid.equals(user) || attendee.uid.startsWith(user + "@")))
                    || user.equals(attendee.phoneNumber)) {
                return attendee;
            }
        }
        return null;
    }

    public static void refreshLoadingState(MeetingActivity activity) {
        // WebView progress runs from 0 to 100, so the loading view stays until the page reports a
        // full load.
        boolean loading = activity.webView.getProgress() < 100;
        activity.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    public static void onCookiesSaved(MeetingActivity activity) {
        // The cookies just stored are written out before the page request that relies on them.
        CookieManager.getInstance().flush();
        loadMeeting(activity);
    }

    public static void loadMeeting(MeetingActivity activity) {
        WebView webView = activity.webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Lets the meeting's audio and video start without a tap once the page loads.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(false);
        CookieManager.getInstance().setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView only, so the page's cross-site
        // requests carry cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        webView.setWebViewClient(new WebPageClient(1, activity));
        webView.setWebChromeClient(new ConsoleChromeClient(1, activity));
        // Exposed to the page as the global WebViewInterface. Adding it before loadUrl makes it
        // available on this first load.
        webView.addJavascriptInterface(activity.new MeetingScriptInterface(), "WebViewInterface");
        HashMap<String, String> headers = new HashMap<>();
        if (activity.jwt != null) {
            headers.put("Authorization", "Bearer " + activity.jwt);
        }
        webView.loadUrl(activity.meetingUrl, headers);
    }

    public static void handleControlToggle(MeetingActivity activity) {
        // Flips the controls between shown and hidden.
        activity.handleAction(!activity.controlsVisible);
    }

    /** Shows or hides the controls; shown controls hide again after a while. */
    public final void handleAction(boolean show) {
        controlsVisible = show;
        // Clearing all pending callbacks first means repeated taps restart the 4 s timer instead
        // of stacking hide runnables.
        handler.removeCallbacksAndMessages(null);
        if (show) {
            handler.post(new MeetingUiRunnable(this, 1));
            handler.postDelayed(new MeetingUiRunnable(this, 2), CONTROLS_HIDE_DELAY);
        } else {
            runDelayedAction();
        }
    }

    public final void runDelayedAction() {
        // Hides the controls at once, and is the path handleAction takes when show is false.
        controlsVisible = false;
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        controlsView.setVisibility(View.GONE);
        handler.post(new MeetingUiRunnable(this, 0));
    }

    public final void onPrimaryActionClick() {
        // Toggles before the script is chosen. For example, with video on, a tap sets videoOn to
        // false and runs cameraOff() with callback code 3.
        videoOn = !videoOn;
        webView.evaluateJavascript(videoOn ? "cameraOn()" : "cameraOff()", new MeetingLayoutCallback(videoOn ? 4 : 3));
        updateMeetingView();
    }

    public final void onSecondaryActionClick() {
        webView.evaluateJavascript("flipCamera()", new MeetingScriptCallback(this, 3));
    }

    public final void onMoreClick() {
        PopupMenu menu = new PopupMenu(this, findViewById(R.id.meeting_more_button));
        menu.getMenu().add(0, 0, 0, R.string.meeting_layout_spotlight);
        menu.getMenu().add(0, 1, 1, R.string.meeting_layout_picture);
        menu.getMenu().add(0, 2, 2, R.string.meeting_layout_conversation);
        menu.getMenu().add(0, 5, 3, R.string.meeting_layout_grid);
        menu.getMenu().add(0, 7, 4, R.string.meeting_self_tile);
        menu.setOnMenuItemClickListener(item -> {
            // Item ids index this array: ids 0, 1, 2, 5 and 7 pick the five scripts, and slots 3,
            // 4 and 6 are never read because no item has those ids.
            String[] scripts = {"spotlightLayout()", "pictureLayout()", "conversationLayout()", null, null, "gridLayout()", null, "toggleSelfVideoTile()"};
            webView.evaluateJavascript(scripts[item.getItemId()], new MeetingLayoutCallback(item.getItemId()));
            return true;
        });
        menu.show();
    }

    /** Title and camera button follow the meeting and camera state. */
    public final void updateMeetingView() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(meeting.getName());
        }
        ((android.widget.ImageButton) findViewById(R.id.meeting_camera_button)).setAlpha(videoOn ? 1.0f : 0.5f);
    }

    /** The bridge call is placed: no other call for this page, and the chosen route applies. */
    public final void onOutgoingCall() {
        // Also makes onDestroy end all calls. The mic follows the choice passed from the preview.
        skipCall = true;
        Core core = CallManager.getCore();
        if (core != null) {
            core.setMicEnabled(micOn);
        }
        updateAudioRoute();
    }

    public final void routeAudioToDefault() {
        // Changes the stored preference itself, so later updateAudioRoute calls keep choosing the
        // speaker.
        audioRoute = ROUTE_SPEAKER;
        updateAudioRoute();
    }

    public final void updateAudioRoute() {
        Core core = CallManager.getCore();
        if (core == null) {
            return;
        }
        // A Bluetooth choice falls back while a disconnect is recorded. For example, audioRoute 0
        // with bluetoothDisconnected set gives route 1, the speaker.
        int route = bluetoothDisconnected && audioRoute == ROUTE_BLUETOOTH ? ROUTE_SPEAKER : audioRoute;
        // The first device of the wanted type in the core's list is used. If none matches, the
        // output device is left unchanged.
        for (AudioDevice device : core.getAudioDevices()) {
            AudioDevice.Type type = device.getType();
            if ((route == ROUTE_BLUETOOTH && type == AudioDevice.Type.Bluetooth)
                    || (route == ROUTE_SPEAKER && type == AudioDevice.Type.Speaker)
                    || (route == ROUTE_EARPIECE && type == AudioDevice.Type.Earpiece)) {
                core.setOutputAudioDevice(device);
                return;
            }
        }
    }

    /**
     * super is not called, so Back never closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        // The web client leaves the meeting; its answer finishes the screen.
        webView.evaluateJavascript("leaveMeeting()", new MeetingScriptCallback(this, 1));
    }

    @Override
    protected void onDestroy() {
        // Pending controls runnables are dropped first so none touches views after teardown.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(bluetoothReceiver);
        Core core = CallManager.getCore();
        if (core != null) {
            core.removeListener(callStateListener);
            // Only when this screen placed the bridge call. terminateAllCalls ends every call on
            // the core, not just the bridge call.
            if (skipCall) {
                core.terminateAllCalls();
            }
        }
        if (socket != null) {
            // All fourteen events are detached with the same listener objects so later socket
            // events stop reaching this destroyed activity.
            socket.off("connect", connectListener);
            socket.off("disconnect", disconnectListener);
            socket.off("connect_error", connectErrorListener);
            socket.off("participant", participantListener);
            socket.off("uc-mesg", messageListener);
            socket.off("ucinbox_item", inboxItemListener);
            socket.off("ucinbox_previous", inboxPreviousListener);
            socket.off("video_status", videoStatusListener);
            socket.off("meeting", meetingListener);
            socket.off("meeting_event", meetingEventListener);
            socket.off("attendee", attendeeListener);
            socket.off("existing_attendees", existingAttendeesListener);
            socket.off("energy", energyListener);
            socket.off("ncs_status", ncsStatusListener);
        }
        webView.destroy();
        // A newer meeting screen may already own instance, so only this screen's own reference and
        // the local attendee are cleared.
        if (instance == this) {
            instance = null;
            localAttendee = null;
        }
        super.onDestroy();
    }
}
