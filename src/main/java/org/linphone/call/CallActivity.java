/*
 * Drives the in-call screen of an answered call. onCreate binds the views and their click
 * handlers, wires the dialpad keys to DTMF, fills the call-history adapters, posts a
 * CallUpdateRunnable on the main handler and, when the resource flag allows, connects the presence
 * socket. onResume attaches the core listener and closes the screen if the core has no calls;
 * onPause detaches the listener. refreshCallViews picks currentCall from the core, and the mute,
 * hold, video, transfer and statistics actions all act on that call. The static fields instance,
 * callActive, transferMode and isAddCallMode let other classes find this screen and know which
 * mode it is in.
 */
package org.linphone.call;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telecom.CallAudioState;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.activity.listeners.CallManager;
import app.adapters.ContactListAdapter;
import app.call.listeners.CallActionRunnable;
import app.call.listeners.CallActivityCoreListener;
import app.call.listeners.CallAudioRouteListener;
import app.call.listeners.CallClickListener;
import app.call.listeners.CallEventDispatcher;
import app.call.listeners.CallFragment;
import app.call.listeners.CallListFilterListener;
import app.call.listeners.CallStateListener;
import app.call.listeners.CallStatsTimerTask;
import app.call.listeners.CallTimeoutTimer;
import app.call.listeners.CallUpdateRunnable;
import app.call.listeners.CallVideoPanel;
import app.call.listeners.DraggableTouchListener;
import app.call.listeners.TransferClickListener;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.logging.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.AudioRouteHelper;

import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.linphone.LinphoneActivity;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.CallParams;
import org.linphone.core.CallStats;
import org.linphone.core.Core;
import org.linphone.core.PayloadType;
import org.linphone.fragments.StatusFragment;
import org.linphone.utils.LinphoneGenericActivity;

/** In-call screen of an answered call: mute, audio routes, hold, dialpad with DTMF, statistics, video, transfer, call list. */
public class CallActivity extends LinphoneGenericActivity implements View.OnClickListener {
    // Permission request codes, each answered by a CallActionRunnable action
    private static final int PERMISSION_VIDEO_ANSWER = 0;
    private static final int PERMISSION_VIDEO_ENABLE = 1;
    private static final int PERMISSION_VIDEO_UPGRADE = 2;
    private static final int PERMISSION_MIC = 3;
    private static final String CALL_CHANNEL_ID = "call_channel";
    /**
     * Used both to post the call notification and to cancel it in onDestroy, so the two calls must
     * use the same id.
     */
    private static final int CALL_NOTIFICATION_ID = 0x43414c4c;

    /**
     * Set in onCreate and again in onResume; onDestroy clears it only while it still points here,
     * so an older screen being destroyed does not clear a newer one.
     */
    public static CallActivity instance;
    public static Context activityContext;
    /**
     * Set in onResume and cleared by closeActivity or onDestroy; isActive needs this and a
     * non-null instance.
     */
    public static boolean callActive;
    public static boolean transferMode;
    public static boolean isAddCallMode;
    public static boolean isTablet;
    public static boolean recordingEnabled;
    public static boolean routePending = true;
    public static long timeRemaining;

    /**
     * Chosen by refreshCallViews when it is null or released; every action that uses the call
     * checks it for null first.
     */
    public Call currentCall;
    /**
     * All three handlers post to the main thread; handler carries the update runnable and the
     * permission actions, while callHandler carries only the controls-hiding runnable, so removing
     * that runnable leaves the others alone.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Handler callHandler = new Handler(Looper.getMainLooper());
    public final Handler statsHandler = new Handler(Looper.getMainLooper());
    public Runnable pendingTask;
    public int attempts;
    public int maxAttempts = 40;
    public CallAudioRouteListener audioRouteListener;
    public CallActivityCoreListener coreListener;
    public SharedPreferences preferences;

    // Audio routes
    public boolean speakerOn;
    public boolean bluetoothOn;
    public ToggleButton speakerToggle;
    public View speakerRouteView;
    public View bluetoothRouteView;
    public View earpieceRouteView;
    public Button audioRouteButton;
    public BottomSheetDialog audioRouteDialog;
    public BluetoothDevice activeBluetoothDevice;

    // Controls
    public View controlsLayout;
    public ToggleButton muteButton;
    /**
     * The screen's own mute state, flipped by the mute button; updateControls reads the core's mic
     * state instead when it sets the button.
     */
    public boolean micMuted;
    public View pauseButton;
    public View activeIndicator;
    public View statusIcon;
    public View addCallButton;
    public Button transferButton;
    public View videoButton;
    public View switchCameraButton;
    public View videoProgress;
    public View localPreview;
    public View remoteVideo;
    public View chatButton;
    public TextView chatBadge;
    public TextView nameView;
    public TextView numberView;
    public StatusFragment callStatusView;
    public Fragment dialogFragment;
    public CallFragment callFragment;
    public View dialpad;
    public TextView dialpadDigits;
    public DrawerLayout drawerLayout;
    public View drawerPanel;

    // Video request
    public boolean videoRequestShowing;
    public Dialog videoRequestDialog;
    public CallTimeoutTimer reconnectTimer;
    public Dialog lowBandwidthDialog;

    // Statistics
    public Timer statsTimer;
    public View statsPanel;

    // Transfer and the call lists
    public BottomSheetDialog transferDialog;
    public EditText transferNumberInput;
    public ListView callList;
    public int filterIndex;
    public ArrayAdapter<String> adapterAll;
    public ArrayAdapter<String> adapterAllAlt;
    public ArrayAdapter<String> adapterRecent;
    public ArrayAdapter<String> adapterIncoming;
    public ArrayAdapter<String> adapterOutgoing;
    public ArrayAdapter<String> adapterMissed;
    public View emptyView;
    public int selectedTab;
    public ContactListAdapter allContactsAdapter;
    public ContactListAdapter companyContactsAdapter;
    public ContactListAdapter personalContactsAdapter;
    public ContactListAdapter favoriteContactsAdapter;
    public ContactListAdapter queueContactsAdapter;
    public ContactListAdapter residentialContactsAdapter;
    /**
     * onCallQueuesFetched shows only the first entry of this list.
     */
    public ArrayList<Object> callQueues = new ArrayList<>();

    // Presence socket and the switch-phone sheet
    public Socket socket;
    public Dialog loadingDialog;
    public Dialog recordingDialog;
    public ArrayAdapter<String> phoneAdapter;
    public JSONArray registeredDevices;
    public JSONArray pendingRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        activityContext = this;
        // Keeps the display on for as long as the call screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.call_activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        nameView = findViewById(R.id.call_contact_name);
        numberView = findViewById(R.id.call_contact_number);
        controlsLayout = findViewById(R.id.call_controls);
        muteButton = findViewById(R.id.call_mute);
        speakerToggle = findViewById(R.id.call_speaker);
        audioRouteButton = findViewById(R.id.call_audio_route);
        pauseButton = findViewById(R.id.call_pause);
        activeIndicator = findViewById(R.id.call_active_indicator);
        statusIcon = findViewById(R.id.call_status_icon);
        addCallButton = findViewById(R.id.call_add);
        transferButton = findViewById(R.id.call_transfer);
        videoButton = findViewById(R.id.call_video);
        switchCameraButton = findViewById(R.id.call_switch_camera);
        videoProgress = findViewById(R.id.call_video_progress);
        localPreview = findViewById(R.id.call_local_preview);
        remoteVideo = findViewById(R.id.call_remote_video);
        // Pinch zoom and double tap on the remote video, drag on the preview
        CallVideoPanel videoPanel = new CallVideoPanel(this, remoteVideo, localPreview);
        // Both views forward their touches to the same video panel.
        remoteVideo.setOnTouchListener(new DraggableTouchListener(videoPanel, 0));
        localPreview.setOnTouchListener(new DraggableTouchListener(videoPanel, 1));
        chatButton = findViewById(R.id.call_chat);
        chatBadge = findViewById(R.id.call_chat_badge);
        dialpad = findViewById(R.id.call_dialpad);
        dialpadDigits = findViewById(R.id.call_dialpad_digits);
        statsPanel = findViewById(R.id.call_stats);
        drawerLayout = findViewById(R.id.call_drawer);
        drawerPanel = findViewById(R.id.call_list_panel);
        callList = findViewById(R.id.call_list);
        emptyView = findViewById(R.id.call_list_empty);
        callStatusView = (StatusFragment) getSupportFragmentManager().findFragmentById(R.id.call_status_fragment);
        // Built before the route listener is created further down, so the sheet's row views
        // already exist by then.
        buildAudioRouteSheet();

        // All these clicks land in onClick, which tells the buttons apart by view id.
        for (View v : new View[] {muteButton, speakerToggle, audioRouteButton, pauseButton, addCallButton, transferButton, videoButton, switchCameraButton, findViewById(R.id.call_hang_up), findViewById(R.id.call_dialpad_toggle), findViewById(R.id.call_stats_toggle)}) {
            v.setOnClickListener(this);
        }
        chatButton.setOnClickListener(new CallClickListener(this, 3));
        findViewById(R.id.call_list_toggle).setOnClickListener(new CallClickListener(this, 0));
        // digits and keys are parallel: index i of one matches character i of the other, so
        // dtmf_star at index 10 sends '*' and dtmf_hash at index 11 sends '#'.
        int[] digits = {R.id.dtmf_0, R.id.dtmf_1, R.id.dtmf_2, R.id.dtmf_3, R.id.dtmf_4, R.id.dtmf_5, R.id.dtmf_6, R.id.dtmf_7, R.id.dtmf_8, R.id.dtmf_9, R.id.dtmf_star, R.id.dtmf_hash};
        String keys = "0123456789*#";
        for (int i = 0; i < digits.length; i++) {
            // Copied into a final local so that each lambda keeps its own key rather than the loop
            // index.
            final char key = keys.charAt(i);
            findViewById(digits[i]).setOnClickListener(v -> sendDtmf(key));
        }

        adapterAll = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        adapterAllAlt = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        adapterRecent = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        adapterIncoming = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        adapterOutgoing = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        adapterMissed = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        phoneAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        // Fills six of the seven adapters from the core's call logs before the filter spinner gets
        // its listener; phoneAdapter stays empty here.
        fillCallHistory();
        android.widget.Spinner filter = findViewById(R.id.call_list_filter);
        filter.setOnItemSelectedListener(new CallListFilterListener(this, emptyView));

        audioRouteListener = new CallAudioRouteListener(this);
        coreListener = new CallActivityCoreListener(this);
        pendingTask = new CallUpdateRunnable(this, 3);
        // Runs as soon as the main thread is free; if it is still pending at onDestroy,
        // removeCallbacksAndMessages drops it.
        handler.post(pendingTask);
        // The presence socket is opened only when this boolean resource is true.
        if (getResources().getBoolean(R.bool.call_presence_enabled)) {
            connectSocket();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Claimed again on each resume, since the statics are shared with any other instance of
        // this screen.
        instance = this;
        callActive = true;
        Core core = CallManager.getCore();
        if (core != null) {
            // Added on every resume and removed in onPause, so core events reach this screen only
            // while it is in front.
            core.addListener(coreListener);
            // With no calls left the screen closes without refreshing its views; with no core at
            // all it carries on, and refreshCallViews returns at once.
            if (core.getCallsNb() == 0) {
                closeActivity(this);
                return;
            }
        }
        refreshCallViews();
    }

    @Override
    public void onPause() {
        Core core = CallManager.getCore();
        if (core != null) {
            core.removeListener(coreListener);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the notification posted by showCallNotification, which is meant to last only as
        // long as this screen.
        NotificationManagerCompat.from(this).cancel(CALL_NOTIFICATION_ID);
        // Drops every pending runnable on both handlers so none of them touches the views after
        // destruction.
        callHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        if (statsTimer != null) {
            statsTimer.cancel();
        }
        if (socket != null) {
            socket.disconnect();
        }
        if (instance == this) {
            instance = null;
            callActive = false;
        }
        super.onDestroy();
    }

    public static boolean isActive() {
        return callActive && instance != null;
    }

    /** True when the colour is dark enough to need light text on it. */
    public static boolean isColorDark(int color) {
        // Weighted brightness on a 0 to 1 scale. Pure red (255, 0, 0) gives 0.299, which counts as
        // dark; grey (128, 128, 128) gives about 0.502, which does not.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5;
    }

    public static boolean isVideoCall(Call call) {
        // Null-safe: no call, or a call without current params, counts as audio-only.
        return call != null && call.getCurrentParams() != null && call.getCurrentParams().isVideoEnabled();
    }

    /** True once the screen has a call in hand (the wait runnable polls it). */
    public static boolean hasCall(CallActivity activity) {
        return activity.currentCall != null;
    }

    /**
     * Clears the shared modes before finishing; finish is skipped when the screen is already
     * finishing, so repeated calls from onResume or the listeners do nothing more.
     */
    public static void closeActivity(CallActivity activity) {
        callActive = false;
        transferMode = false;
        isAddCallMode = false;
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /** True when the user picked the Bluetooth route on this screen. */
    public static boolean isBluetoothSelected() {
        return instance != null && instance.bluetoothOn;
    }

    public final void closeCallScreen(boolean goHome) {
        closeActivity(this);
        // REORDER_TO_FRONT brings the existing main screen forward instead of stacking a new one;
        // nothing opens when that screen does not exist.
        if (goHome && LinphoneActivity.isInstantiated()) {
            startActivity(new Intent(this, LinphoneActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.call_mute) {
            // Without RECORD_AUDIO the mute state is left alone and a permission request is made;
            // its result comes back through onRequestPermissionsResult with PERMISSION_MIC.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, PERMISSION_MIC);
            } else {
                setMicMuted(!micMuted);
            }
        } else if (id == R.id.call_speaker) {
            // A two-way toggle: speaker on goes to the earpiece, anything else goes to the
            // speaker; Bluetooth can be picked only from the route sheet.
            if (speakerOn) {
                routeToEarpiece();
            } else {
                routeToSpeaker();
            }
        } else if (id == R.id.call_audio_route) {
            showAudioRouteSheet();
        } else if (id == R.id.call_pause) {
            togglePause();
        } else if (id == R.id.call_hang_up) {
            hangUp();
        } else if (id == R.id.call_dialpad_toggle) {
            dialpad.setVisibility(dialpad.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.call_stats_toggle) {
            toggleStats();
        } else if (id == R.id.call_video) {
            // A video call turns video off; an audio call first needs the camera permission and
            // otherwise asks for video through an update.
            if (isVideoCall(currentCall)) {
                enableVideo(false);
            } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSION_VIDEO_UPGRADE);
            } else {
                requestVideoUpgrade();
            }
        } else if (id == R.id.call_switch_camera) {
            // The next camera in the core's list, then the call is updated to use it
            Core core = CallManager.getCore();
            if (core != null && currentCall != null) {
                // Steps through the list in a cycle: with devices [A, B, C] and B in use, index 1
                // picks C; with C in use, (2 + 1) % 3 = 0 picks A; when the current device is not
                // in the list, indexOf gives -1 and (-1 + 1) % 3 = 0 picks A.
                String[] devices = core.getVideoDevicesList();
                int index = java.util.Arrays.asList(devices).indexOf(core.getVideoDevice());
                core.setVideoDevice(devices[(index + 1) % devices.length]);
                // Updating with null params keeps the call's current parameters and renegotiates
                // it, so the new camera is used.
                currentCall.update(null);
            }
        } else if (id == R.id.call_add) {
            // Add-call mode replaces transfer mode, then the main screen comes forward to dial the
            // second call.
            isAddCallMode = true;
            transferMode = false;
            returnToDialer();
        } else if (id == R.id.call_transfer) {
            // The first press opens the transfer sheet; once attended mode is on, the next press
            // completes the transfer.
            if (transferMode) {
                completeAttendedTransfer();
            } else {
                showTransferSheet();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was cancelled, and nothing is done; otherwise the
        // action is posted on handler and runs after this callback has returned.
        if (grantResults.length == 0) {
            return;
        }
        // Action 0 answers a video request, 1 turns video on, 2 asks the peer for video, 3 the mic
        handler.post(new CallActionRunnable(this, grantResults, requestCode));
    }

    /**
     * micMuted, the core's mic and both button states are set together, so they stay in step;
     * without a core only the screen's state changes.
     */
    public final void setMicMuted(boolean muted) {
        micMuted = muted;
        Core core = CallManager.getCore();
        if (core != null) {
            core.setMicEnabled(!muted);
        }
        muteButton.setChecked(muted);
        muteButton.setSelected(muted);
    }

    /**
     * Looks the connection up by the call id and the user part of the remote URI; with no current
     * call it returns null, and the route helpers receive that null.
     */
    private MyConnection findConnection() {
        if (currentCall == null) {
            return null;
        }
        return MyConnectionList.findConnection(currentCall.getCallLog().getCallId(), Contact.extractUser(currentCall.getRemoteAddress().asStringUriOnly()));
    }

    public final boolean hasBluetooth() {
        return AudioRouteHelper.hasBluetoothOutput();
    }

    public final boolean isHeadsetConnected() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }

    public final boolean wasOnSpeaker() {
        return speakerOn;
    }

    /**
     * Each route method asks AudioRouteHelper to switch the connection, then passes the matching
     * CallAudioState route straight to the route listener.
     */
    public final void routeToSpeaker() {
        AudioRouteHelper.useSpeakerRoute(findConnection());
        audioRouteListener.onAudioRouteChanged(CallAudioState.ROUTE_SPEAKER);
    }

    public final void routeToEarpiece() {
        AudioRouteHelper.useEarpieceRoute(findConnection());
        audioRouteListener.onAudioRouteChanged(CallAudioState.ROUTE_EARPIECE);
    }

    public final void routeToBluetooth() {
        AudioRouteHelper.useBluetoothRoute(findConnection());
        audioRouteListener.onAudioRouteChanged(CallAudioState.ROUTE_BLUETOOTH);
    }

    /** Icon and text of the audio-route button, tinted for the theme colour. */
    public final void setRouteIcon(int iconId) {
        // White icon and text on a dark call background, black on a light one, judged by
        // isColorDark.
        int color = isColorDark(getColor(R.color.call_background)) ? Color.WHITE : Color.BLACK;
        Drawable drawable = ContextCompat.getDrawable(this, iconId);
        if (drawable != null) {
            drawable.setTint(color);
            audioRouteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        audioRouteButton.setTextColor(color);
    }

    /** The route sheet is built once: the route listener marks its rows even while it is hidden. */
    private void buildAudioRouteSheet() {
        // A single sheet serves the whole screen; showAudioRouteSheet only refreshes its rows and
        // shows it.
        audioRouteDialog = new BottomSheetDialog(this);
        View sheet = getLayoutInflater().inflate(R.layout.call_audio_route_sheet, null);
        speakerRouteView = sheet.findViewById(R.id.route_speaker);
        earpieceRouteView = sheet.findViewById(R.id.route_earpiece);
        bluetoothRouteView = sheet.findViewById(R.id.route_bluetooth);
        speakerRouteView.setOnClickListener(v -> {
            routeToSpeaker();
            audioRouteDialog.dismiss();
        });
        earpieceRouteView.setOnClickListener(v -> {
            routeToEarpiece();
            audioRouteDialog.dismiss();
        });
        bluetoothRouteView.setOnClickListener(v -> {
            routeToBluetooth();
            audioRouteDialog.dismiss();
        });
        audioRouteDialog.setContentView(sheet);
    }

    private void showAudioRouteSheet() {
        // The Bluetooth row is shown only when a Bluetooth output exists. Earpiece counts as
        // selected when neither of the other two is: with speakerOn false and bluetoothOn true,
        // only the Bluetooth row is marked.
        bluetoothRouteView.setVisibility(hasBluetooth() ? View.VISIBLE : View.GONE);
        speakerRouteView.setSelected(speakerOn);
        bluetoothRouteView.setSelected(bluetoothOn);
        earpieceRouteView.setSelected(!speakerOn && !bluetoothOn);
        audioRouteDialog.show();
    }

    public final void togglePause() {
        if (currentCall == null) {
            return;
        }
        // A paused call resumes; a call in any other state is paused. The button's selected state
        // tracks the paused state.
        if (currentCall.getState() == Call.State.Paused) {
            currentCall.resume();
            pauseButton.setSelected(false);
        } else {
            currentCall.pause();
            pauseButton.setSelected(true);
        }
    }

    public final void hangUp() {
        Core core = CallManager.getCore();
        // A conference comes first and ends with all its participants; otherwise the current call
        // ends, and only when there is none are all calls ended.
        if (core != null && core.isInConference()) {
            core.terminateConference();
        } else if (currentCall != null) {
            currentCall.terminate();
        } else if (core != null) {
            core.terminateAllCalls();
        }
    }

    public final void sendDtmf(char key) {
        if (currentCall != null) {
            currentCall.sendDtmf(key);
        }
        // Digits are appended even with no call, so the display shows every key that was pressed.
        dialpadDigits.append(String.valueOf(key));
    }

    /** A key of the shared dialpad was pressed while a call is up: keep the controls shown. */
    public final void onDialpadTouched() {
        scheduleControlsHide();
    }

    public final void showControls(boolean show) {
        // Audio-only calls always show the controls; in a video call they show only when asked.
        controlsLayout.setVisibility(show || !isVideoCall(currentCall) ? View.VISIBLE : View.GONE);
    }

    /** In a video call the controls hide again five seconds after the last touch. */
    public final void scheduleControlsHide() {
        // Removing before posting means only the latest touch starts the five-second wait; in an
        // audio call nothing is posted and the controls stay.
        callHandler.removeCallbacks(hideControls);
        if (isVideoCall(currentCall)) {
            callHandler.postDelayed(hideControls, 5000);
        }
    }

    /**
     * Kept as one instance so removeCallbacks can find and cancel the posted copy.
     */
    private final Runnable hideControls = () -> showControls(false);

    // Video

    public final void showVideo() {
        remoteVideo.setVisibility(View.VISIBLE);
        localPreview.setVisibility(View.VISIBLE);
        switchCameraButton.setVisibility(View.VISIBLE);
        // The progress spinner shown by enableVideo(true) is hidden once video is on screen.
        videoProgress.setVisibility(View.INVISIBLE);
        videoButton.setSelected(true);
        scheduleControlsHide();
    }

    public final void showAudioCall() {
        // Cancels any pending hide so the controls are not taken away after the call drops to
        // audio.
        callHandler.removeCallbacks(hideControls);
        videoButton.setSelected(false);
    }

    public final void setupVideo() {
        Core core = CallManager.getCore();
        // Video can be offered only when the core has both capture and display turned on; a
        // missing core disables the button.
        videoButton.setEnabled(core != null && core.isVideoCaptureEnabled() && core.isVideoDisplayEnabled());
    }

    public final void refreshVideoButton() {
        videoButton.setSelected(isVideoCall(currentCall));
        if (isVideoCall(currentCall)) {
            showVideo();
        }
    }

    /** Turns video on or off in the current call by updating its parameters. */
    public final void enableVideo(boolean enable) {
        Core core = CallManager.getCore();
        if (core == null || currentCall == null) {
            return;
        }
        // Params are built from the current call, so only the video flag differs from what the
        // call already uses.
        CallParams params = core.createCallParams(currentCall);
        params.setVideoEnabled(enable);
        if (enable) {
            videoProgress.setVisibility(View.VISIBLE);
        }
        currentCall.update(params);
        // Turning video off runs an update runnable in place rather than posting it.
        if (!enable) {
            new CallUpdateRunnable(this, 0).run();
        }
    }

    public final void requestVideoUpgrade() {
        enableVideo(true);
    }

    /** The peer asks to add video: let the user accept or decline within the timeout. */
    public final void showVideoRequest() {
        // A dialog that already exists means a request is on screen, so a second request is
        // ignored.
        if (videoRequestDialog != null) {
            return;
        }
        videoRequestShowing = true;
        videoRequestDialog = new Dialog(this);
        videoRequestDialog.setContentView(R.layout.call_video_request);
        videoRequestDialog.findViewById(R.id.video_request_accept).setOnClickListener(new CallClickListener(this, 1));
        videoRequestDialog.findViewById(R.id.video_request_decline).setOnClickListener(new CallClickListener(this, 2));
        videoRequestDialog.show();
    }

    /** Answers the peer's video request; accepting asks for the camera first when needed. */
    public final void answerVideoRequest(boolean accept) {
        // The timer is cancelled first, on every path, including the ones that return before any
        // answer is sent.
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
        }
        Core core = CallManager.getCore();
        if (core == null || currentCall == null) {
            return;
        }
        // Accepting without the camera permission asks for it and returns; the answer comes later
        // through the permission result with PERMISSION_VIDEO_ANSWER. Declining never needs the
        // camera.
        if (accept && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSION_VIDEO_ANSWER);
            return;
        }
        CallParams params = core.createCallParams(currentCall);
        params.setVideoEnabled(accept);
        // acceptUpdate answers the peer's update with video on or off according to the user's
        // choice.
        currentCall.acceptUpdate(params);
        if (accept) {
            showVideo();
        }
    }

    public final void showWarning(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // Statistics

    public final void toggleStats() {
        // Hiding the panel also cancels the timer, so no statistics are fetched while it is
        // hidden.
        if (statsPanel.getVisibility() == View.VISIBLE) {
            statsPanel.setVisibility(View.GONE);
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
            return;
        }
        statsPanel.setVisibility(View.VISIBLE);
        // With no call the panel opens empty and no timer starts.
        if (currentCall == null) {
            return;
        }
        currentCall.addListener(new CallStateListener(this));
        // java.util.Timer runs the task on its own background thread, first at once and then every
        // 1000 ms, until cancel is called on hide or in onDestroy.
        statsTimer = new Timer();
        // The task hands each view to displayMediaStats by position: audio rows, video rows, display filter
        statsTimer.scheduleAtFixedRate(new CallStatsTimerTask(this, currentCall,
                findViewById(R.id.stats_audio_title), findViewById(R.id.stats_audio_codec), findViewById(R.id.stats_video_download),
                findViewById(R.id.stats_video_estimated_download), findViewById(R.id.stats_audio_ice), findViewById(R.id.stats_video_resolution_sent),
                findViewById(R.id.stats_video), findViewById(R.id.stats_video_title), findViewById(R.id.stats_video_ip),
                findViewById(R.id.stats_audio_ip), findViewById(R.id.stats_video_codec), findViewById(R.id.stats_audio_download),
                findViewById(R.id.stats_audio_upload), findViewById(R.id.stats_video_upload), findViewById(R.id.stats_video_ice),
                findViewById(R.id.stats_video_resolution_received), findViewById(R.id.stats_display_filter), findViewById(R.id.stats_audio),
                findViewById(R.id.stats_audio_sender_loss), findViewById(R.id.stats_audio_receiver_loss), findViewById(R.id.stats_audio_sender_jitter),
                findViewById(R.id.stats_audio_receiver_jitter), findViewById(R.id.stats_audio_jitter_buffer), findViewById(R.id.stats_video_sender_loss),
                findViewById(R.id.stats_video_receiver_loss), findViewById(R.id.stats_video_sender_jitter), findViewById(R.id.stats_video_receiver_jitter),
                findViewById(R.id.stats_video_fps_sent), findViewById(R.id.stats_video_fps_received)), 0, 1000);
    }

    /** Shows "label: value" in a statistics row. */
    public static void setStatText(TextView view, String label, String value) {
        // Rows that are missing from a layout come in as null and are skipped.
        if (view != null) {
            view.setText(label + ": " + value);
        }
    }

    /** Fills one stream's rows of the statistics panel; views not shown for that stream are null. */
    public static void displayMediaStats(CallActivity activity, CallParams params, CallStats stats, PayloadType media, View layout,
            TextView title, TextView codec, TextView download, TextView upload, TextView estimatedDownload, TextView ice, TextView ip,
            TextView senderLoss, TextView receiverLoss, TextView senderJitter, TextView receiverJitter, TextView resolutionSent,
            TextView resolutionReceived, TextView fpsSent, TextView fpsReceived, boolean isVideo, TextView jitterBuffer) {
        // No statistics for a stream hides that stream's whole block.
        if (stats == null) {
            layout.setVisibility(View.GONE);
            return;
        }
        layout.setVisibility(View.VISIBLE);
        title.setText(activity.getString(isVideo ? R.string.call_stats_video : R.string.call_stats_audio));
        if (media != null) {
            // Clock rate is shown in whole kHz through integer division: 48000 gives "48 kHz",
            // 8000 gives "8 kHz" and 44100 gives "44 kHz".
            codec.setText(media.getMimeType() + " / " + (media.getClockRate() / 1000) + " kHz");
        }
        // One decimal place in the device's default locale: a bandwidth of 12.345 shows as "12.3
        // kbit/s".
        download.setText(String.format("%.1f kbit/s", stats.getDownloadBandwidth()));
        upload.setText(String.format("%.1f kbit/s", stats.getUploadBandwidth()));
        if (estimatedDownload != null) {
            estimatedDownload.setText(String.format("%.1f kbit/s", stats.getEstimatedDownloadBandwidth()));
        }
        ice.setText(String.valueOf(stats.getIceState()));
        ip.setText(String.valueOf(stats.getIpFamilyOfRemote()));
        senderLoss.setText(String.format("%.1f%%", stats.getSenderLossRate()));
        receiverLoss.setText(String.format("%.1f%%", stats.getReceiverLossRate()));
        senderJitter.setText(String.format("%.1f ms", stats.getSenderInterarrivalJitter()));
        receiverJitter.setText(String.format("%.1f ms", stats.getReceiverInterarrivalJitter()));
        // Video rows come from the call params (definitions and frame rates); for audio only the
        // jitter buffer is filled, and only when its view is given.
        if (isVideo) {
            resolutionSent.setText(params.getSentVideoDefinition() != null ? params.getSentVideoDefinition().getName() : "");
            resolutionReceived.setText(params.getReceivedVideoDefinition() != null ? params.getReceivedVideoDefinition().getName() : "");
            fpsSent.setText(String.format("%.1f", params.getSentFramerate()));
            fpsReceived.setText(String.format("%.1f", params.getReceivedFramerate()));
        } else if (jitterBuffer != null) {
            jitterBuffer.setText(String.format("%.1f ms", stats.getJitterBufferSizeMs()));
        }
    }

    // Call list, transfer and chat

    /** Refreshes name, number, hold state and the controls from the calls the core holds. */
    public final void refreshCallViews() {
        Core core = CallManager.getCore();
        if (core == null) {
            return;
        }
        // A new call is picked only when there is none or it has been released: the core's current
        // call first, else the first call the core holds, else none. With the active call ended
        // and another on hold, the held call becomes currentCall.
        if (currentCall == null || currentCall.getState() == Call.State.Released) {
            currentCall = core.getCurrentCall() != null ? core.getCurrentCall() : (core.getCallsNb() > 0 ? core.getCalls()[0] : null);
        }
        if (currentCall == null) {
            return;
        }
        // Shows the display name when the address has one, otherwise the user part of the URI,
        // which numberView shows as well.
        nameView.setText(currentCall.getRemoteAddress().getDisplayName() != null ? currentCall.getRemoteAddress().getDisplayName() : Contact.extractUser(currentCall.getRemoteAddress().asStringUriOnly()));
        numberView.setText(Contact.extractUser(currentCall.getRemoteAddress().asStringUriOnly()));
        pauseButton.setSelected(currentCall.getState() == Call.State.Paused);
        updateControls();
        refreshCallList();
    }

    public final void updateControls() {
        Core core = CallManager.getCore();
        // Hold, add call and transfer are enabled only while the core holds at least one call.
        boolean inCall = core != null && core.getCallsNb() > 0;
        pauseButton.setEnabled(inCall);
        addCallButton.setEnabled(inCall);
        // Transfer also depends on a flag of the session.
        transferButton.setEnabled(inCall && !UserSession.instance.unusedFlagU);
        // The mute button follows the core's mic state rather than micMuted.
        muteButton.setChecked(core != null && !core.isMicEnabled());
    }

    /** The call history behind the list filter: all, recent (last day), incoming, outgoing, missed. */
    private void fillCallHistory() {
        Core core = CallManager.getCore();
        if (core == null) {
            return;
        }
        // Seconds, the same unit the comparison uses with each log's start date: with a clock of
        // 1,000,000,000 s, dayAgo is 1,000,000,000 - 86,400 = 999,913,600.
        long dayAgo = System.currentTimeMillis() / 1000 - 24 * 3600;
        for (CallLog log : core.getCallLogs()) {
            boolean incoming = log.getDir() == Call.Dir.Incoming;
            // The other party is the sender for incoming calls and the receiver for outgoing ones.
            Address remote = incoming ? log.getFromAddress() : log.getToAddress();
            // A row reads "Name | user" when there is a display name, otherwise just "user".
            String row = remote.getDisplayName() != null ? remote.getDisplayName() + " | " + remote.getUsername() : remote.getUsername();
            adapterAll.add(row);
            adapterAllAlt.add(row);
            // Recent is filled independently of direction, so a row can be in recent as well as in
            // one of the direction lists.
            if (log.getStartDate() >= dayAgo) {
                adapterRecent.add(row);
            }
            // A missed incoming call goes only to missed, not to incoming; every non-incoming call
            // goes to outgoing, whatever its status.
            if (incoming && log.getStatus() == Call.Status.Missed) {
                adapterMissed.add(row);
            } else if (incoming) {
                adapterIncoming.add(row);
            } else {
                adapterOutgoing.add(row);
            }
        }
    }

    /** The calls beside the current one, listed in the side panel. */
    public final void refreshCallList() {
        Core core = CallManager.getCore();
        if (core == null) {
            return;
        }
        // A new adapter is built on each refresh, one row per call the core holds, the current one
        // included, as "user (State)".
        ArrayAdapter<String> calls = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        for (Call call : core.getCalls()) {
            calls.add(Contact.extractUser(call.getRemoteAddress().asStringUriOnly()) + " (" + call.getState() + ")");
        }
        ListView list = findViewById(R.id.call_list_calls);
        list.setAdapter(calls);
    }

    private void showTransferSheet() {
        // A new sheet is built each time, so the number field always starts empty.
        transferDialog = new BottomSheetDialog(this);
        View sheet = getLayoutInflater().inflate(R.layout.call_transfer_sheet, null);
        transferNumberInput = sheet.findViewById(R.id.transfer_number);
        // Action 0 calls the target first (attended), any other action transfers at once (blind)
        sheet.findViewById(R.id.transfer_blind).setOnClickListener(v -> new TransferClickListener(this, transferNumberInput.getText().toString(), 1).onClick(v));
        sheet.findViewById(R.id.transfer_attended).setOnClickListener(v -> {
            // Set before the listener runs, so the next press of the transfer button completes the
            // transfer.
            transferMode = true;
            new TransferClickListener(this, transferNumberInput.getText().toString(), 0).onClick(v);
        });
        transferDialog.setContentView(sheet);
        transferDialog.show();
    }

    /** Second press of transfer in attended mode: the held call is handed to the consulted party. */
    private void completeAttendedTransfer() {
        Core core = CallManager.getCore();
        // The mode and label are reset before the checks, so the button returns to normal even
        // when nothing is transferred.
        transferMode = false;
        transferButton.setText(R.string.call_transfer);
        if (core == null || currentCall == null) {
            return;
        }
        // The first paused call other than the current one is handed to the current call's party;
        // with no such call nothing happens.
        for (Call call : core.getCalls()) {
            if (call != currentCall && call.getState() == Call.State.Paused) {
                call.transferToAnother(currentCall);
                return;
            }
        }
    }

    private void returnToDialer() {
        // Reuses the existing main screen instead of starting a new one.
        startActivity(new Intent(this, LinphoneActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    public final void openChat() {
        // Needs both a call and a live main screen; the badge is cleared before the conversation
        // opens.
        if (currentCall != null && LinphoneActivity.isInstantiated()) {
            chatBadge.setText("");
            chatBadge.setVisibility(View.GONE);
            LinphoneActivity.instance.openConversation(Contact.extractUser(currentCall.getRemoteAddress().asStringUriOnly()), null, null, false);
            returnToDialer();
        }
    }

    /**
     * Ongoing notification of the call on this screen, with its running time; a tap comes back
     * here and it goes when the screen does.
     */
    public final void showCallNotification(Call call) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // The channel is created on each call; its id stays the same.
        manager.createNotificationChannel(new NotificationChannel(CALL_CHANNEL_ID, getString(R.string.call_notification_channel), NotificationManager.IMPORTANCE_LOW));
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with request code 4, and
        // FLAG_IMMUTABLE keeps the intent from being changed by whoever fires it.
        PendingIntent back = PendingIntent.getActivity(this, 4, new Intent(this, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(this, CALL_CHANNEL_ID)
                .setSmallIcon(2131231375)
                .setContentTitle(getString(R.string.call_notification_title))
                .setContentText(Contact.extractUser(call.getRemoteAddress().asStringUriOnly()))
                .setCategory(Notification.CATEGORY_CALL)
                .setOngoing(true)
                .setUsesChronometer(true)
                .setWhen(System.currentTimeMillis() - call.getDuration() * 1000L)
                .setContentIntent(back)
                .build();
        // Without POST_NOTIFICATIONS the notification is built but never posted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            manager.notify(CALL_NOTIFICATION_ID, notification);
        }
    }

    /** A message arrived during the call: raise the chat badge. */
    public final void onMessage() {
        // An empty badge counts as zero, so the first message shows "1" and a badge showing "3"
        // becomes "4".
        int count = chatBadge.getText().length() == 0 ? 0 : Integer.parseInt(chatBadge.getText().toString());
        chatBadge.setText(String.valueOf(count + 1));
        chatBadge.setVisibility(View.VISIBLE);
    }

    public final void onCallQueuesFetched() {
        TextView queueView = findViewById(R.id.call_queue_name);
        // Hidden and blank when no queues were fetched; otherwise it shows the first queue as
        // text.
        queueView.setVisibility(callQueues.isEmpty() ? View.GONE : View.VISIBLE);
        queueView.setText(callQueues.isEmpty() ? "" : String.valueOf(callQueues.get(0)));
    }

    // Presence socket

    private void connectSocket() {
        try {
            // Only the scheme, host and port of the base URL are kept; any path is dropped.
            String base = UserSession.instance.apiBaseUrl;
            java.net.URI uri = java.net.URI.create(base);
            io.socket.client.IO.Options options = new io.socket.client.IO.Options();
            // WebSocket is the only transport allowed.
            options.transports = new String[] {"websocket"};
            // URI.getPort returns -1 when the URL has no port, in which case no ":port" is
            // appended.
            socket = io.socket.client.IO.socket(uri.getScheme() + "://" + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : ""), options);
            socket.on(Socket.EVENT_CONNECT, new CallEventDispatcher(this, 0));
            socket.on(Socket.EVENT_DISCONNECT, new CallEventDispatcher(this, 1));
            socket.on(Socket.EVENT_CONNECT_ERROR, new CallEventDispatcher(this, 2));
            socket.connect();
        } catch (Exception e) {
            AppUtils.logDebugDetail("CallActivity", "socket: " + e.getMessage());
        }
    }

    /** A contact's presence changed: the call list rows show it. */
    public final void postPresence(JSONObject presence) {
        // The presence payload is not read; the call list is rebuilt from the core.
        refreshCallList();
    }
}
