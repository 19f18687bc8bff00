/*
 * Shows voicemails in three folders chosen by the static `voicemailType`: 0 is new, 1 is saved and
 * 2 is trash. Each folder has its own adapter, paging flag and load state. `updateState` records a
 * folder's state, and `refreshStateUI` turns the current folder's state and item count into list,
 * empty-list or empty-view visibility. Pages are requested through `VoicemailHelper` with "false"
 * for a fresh load and "true" for the next page. Playback is built by `playVoicemail`, started by
 * `requestAudioFocusAndPlay` and torn down by `stopPlayback` or `onDestroy`; a poller thread posts
 * positions to `handler`. The static fields outlive any one instance, and `onDestroy` resets them.
 */
package app.calllog;

import androidx.recyclerview.widget.ListAdapter;

import app.crypto.keys.StringBuilders;

import app.adapters.MessageListAdapter;
import app.adapters.PreparedListener;

import app.ui.SelectionDispatcher;

import app.contactcenter.ObserverDispatcher;

import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.SettingsViewModel;

import app.callhistory.UserSession;
import app.callhistory.Voicemail;

import app.logging.AppUtils;

import app.voicemail.VoicemailHelper;


import app.permissions.BluetoothSupport;

import app.activity.listeners.CallManager;

import events.CallEventType;

import android.app.Activity;
import android.app.ActivityManager;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;
import com.lanralin.snapmobileandroid.objects.Disposable;

import app.dialer.ViewRefreshable;

import java.util.ArrayList;
import java.util.HashMap;

import navigation.Screen;
import org.linphone.LinphoneActivity;
import org.linphone.receivers.BluetoothManager;

public class VoicemailFragment extends Fragment implements ViewRefreshable, Disposable, AbsListView.OnScrollListener {
    /**
     * Cleared by `onUpdate`. While it is true, `refreshStateUI` keeps the empty view hidden in the
     * first two state ordinals.
     */
    public static boolean isLoading = false;
    public static boolean isVisibleToUser = true;
    /**
     * Reassigned to `this` in `onResume` and `setUserVisibleHint`, so it follows the most recently
     * shown fragment. `getInstance` creates one only when it is still null.
     */
    public static VoicemailFragment instance = null;
    /**
     * Selects the folder, adapter, empty text and state that most methods below work on.
     */
    public static int voicemailType = 0;
    /**
     * The three folder states start at 1, are set to 2 when loads are started and to 3 in
     * `onUpdate`, and are reset to 1 in `onDestroy`. Only `refreshStateUI` reads them, through
     * `CallEventType.ordinal`.
     */
    public static int newVoicemailState = 1;
    public static int savedVoicemailState = 1;
    public static int trashVoicemailState = 1;
    /**
     * When a folder's flag is true, `loadData` still calls the adapter's `onLoadMore` but requests
     * no further page. `onCreateView` and `onDestroy` clear all three flags.
     */
    public static boolean noMoreNewVoicemails = false;
    public static boolean noMoreSavedVoicemails = false;
    public static boolean noMoreTrashVoicemails = false;
    /**
     * Built once, lazily, in `requestAudioFocusAndPlay`. Being non-null is what makes
     * `stopPlayback` and `playVoicemail` restore speaker routing and abandon focus.
     */
    public AudioFocusRequest audioFocusRequest;
    /**
     * The three adapters are created in `onCreate` only when an activity is attached, and they are
     * used by `onCreateView`, `refreshStateUI` and `loadData`.
     */
    public MessageListAdapter newAdapter;
    public MessageListAdapter savedAdapter;
    public MessageListAdapter trashAdapter;
    public TextView titleText = null;
    public ProgressBar progressBar = null;
    public FloatingActionButton addButton = null;
    public RelativeLayout controlsLayout = null;
    public LinearLayout listContainer = null;
    public RelativeLayout playerLayout = null;
    public TextView durationText = null;
    public String screenName;
    /**
     * Appears only in log text.
     */
    public String folderName = "";
    public ImageView playImage = null;
    public MediaPlayer mediaPlayer = null;
    // 0 routes to Bluetooth, 1 to the speaker, anything else to the earpiece
    public int audioRoute = BluetoothManager.getInstance().isBluetoothConnected() ? 0 : 1;
    public View rootView = null;
    /**
     * Holds the playback-progress poller. The null check in `requestAudioFocusAndPlay` keeps a
     * second poller from starting, and each teardown path interrupts it and sets it back to null.
     */
    public Thread playbackThread = null;
    public AudioManager audioManager = null;
    public SeekBar seekBar = null;
    public FragmentActivity hostActivity = null;
    public boolean hideForward = false;
    public SwipeRefreshLayout refreshLayout = null;
    public SwipeRefreshLayout emptyRefreshLayout = null;
    public LazyListView voicemailList = null;
    public View emptyView = null;
    public TextView emptyText = null;
    public final VoicemailProgressTask routeRunnable = new VoicemailProgressTask(this, 4);
    // Playback positions (ms, in Message.what) from the progress poller move the seek bar and the
    // elapsed time on the main thread.
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        if (seekBar != null) seekBar.setProgress(message.what);
        int seconds = message.what / 1000;
        // Formats milliseconds as minutes and zero-padded seconds. For example, 75500 ms gives 75
        // s and "1:15", and 65000 ms gives 65 s and "1:05".
        if (durationText != null) durationText.setText(seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60);
        return true;
    });
    /**
     * `playVoicemail` clears these flags before each new voicemail, and `stopPlayback` and
     * `onDestroy` set `isStopped`.
     */
    public boolean isPlaying = false;
    public boolean isPrepared = false;
    public boolean isPaused = false;
    public boolean isCompleted = false;
    public boolean isStopped = false;
    public boolean userPaused = false;
    public boolean isBuffering = false;
    public String timeLabel;
    /**
     * Reset to 0 at the start of every `playVoicemail`.
     */
    public static int playbackState = 0;
    /** Length of the loaded voicemail in ms, set when the player is prepared. */
    public static int duration = 0;
    public SettingsViewModel viewModel = null;
    public static int pendingRequests = 0;

    /**
     * Returns the last instance stored by `onResume` or `setUserVisibleHint`. If none exists, it
     * returns a newly constructed fragment that is not yet attached.
     */
    public static VoicemailFragment getInstance() {
        if (instance == null) {
            instance = new VoicemailFragment();
        }
        return instance;
    }

    /**
     * Maps the folder index to the folder string passed to `VoicemailHelper`: 0 gives "vmail/new",
     * 2 gives "trash", and any other value gives "vmail/save".
     */
    public static String getCurrentFolder() {
        int type = voicemailType;
        if (type != 0) {
            return type != 2 ? "vmail/save" : "trash";
        }
        return "vmail/new";
    }

    /**
     * Requests transient focus (gain 2) for voice-communication, speech audio. Only a permanent
     * `AUDIOFOCUS_LOSS` stops playback; transient losses are ignored. Because the request is built
     * once, its listener keeps the fragment passed on the first call. On a grant (result 1), it
     * shows the pause icon, starts the player, sets `FLAG_KEEP_SCREEN_ON` (128) and starts the
     * progress poller if none is running. On a denial, nothing else happens.
     */
    public static void requestAudioFocusAndPlay(VoicemailFragment voicemailFragment) {
        AudioAttributes build = new AudioAttributes.Builder().setUsage(2).setContentType(1).build();
        if (voicemailFragment.audioFocusRequest == null) {
            voicemailFragment.audioFocusRequest = new AudioFocusRequest.Builder(2).setAudioAttributes(build).setOnAudioFocusChangeListener(focusChange -> { if (focusChange == AudioManager.AUDIOFOCUS_LOSS) voicemailFragment.stopPlayback(); }).build();
        }
        int requestAudioFocus = voicemailFragment.audioManager.requestAudioFocus(voicemailFragment.audioFocusRequest);
        AppUtils.logDebug("VoicemailFragment Audio focus requested: ".concat(requestAudioFocus == 1 ? "Granted" : "Denied"));
        if (requestAudioFocus == 1) {
            voicemailFragment.playImage.setImageResource(R.drawable.pause);
            try {
                voicemailFragment.mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            voicemailFragment.hostActivity.getWindow().addFlags(128);
            if (voicemailFragment.playbackThread == null) {
                Thread thread = new Thread(new VoicemailProgressTask(voicemailFragment, 3));
                voicemailFragment.playbackThread = thread;
                thread.start();
            }
        }
    }

    /**
     * Re-attaches the corner spinner's listener, with dispatcher code 4, and selects
     * `voicemailType`, so the spinner position matches the folder index. The host must be a
     * `LinphoneActivity`, or the cast fails.
     */
    public final void refreshTabs() {
        TabFragment tabFragment = TabFragment.activeInstance;
        if (tabFragment != null) {
            tabFragment.showMessagesTab();
        }
        if (getActivity() != null) {
            ((LinphoneActivity) requireActivity()).showSpinner();
            CustomSpinner customSpinner = (CustomSpinner) getActivity().findViewById(R.id.left_corner_menu);
            customSpinner.setListener(new SelectionDispatcher(4, this));
            customSpinner.setSelection(voicemailType);
        }
    }

    /**
     * Sets `MODE_NORMAL` (0) and shuts down Bluetooth SCO before turning the speakerphone on, so
     * audio leaves the headset. A null `imageView` is allowed, as in the teardown paths, and skips
     * the icon change.
     */
    public final void routeAudioToSpeaker(ImageView imageView) {
        AppUtils.logDebugDetail("VoicemailFragment", "routing audio to speaker");
        this.audioManager.setMode(0);
        this.audioManager.stopBluetoothSco();
        this.audioManager.setBluetoothScoOn(false);
        this.audioManager.setSpeakerphoneOn(true);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.volume_up);
        }
    }

    /**
     * Ends a folder load. It clears `isLoading`, stops both pull-to-refresh spinners, posts task 6
     * to the list, and moves the given folder to state 3.
     */
    public final void onUpdate(int type) {
        AppUtils.logDebugDetail("VoicemailFragment", "onUpdate, voicemailType: " + type);
        isLoading = false;
        SwipeRefreshLayout swipeRefreshLayout = this.refreshLayout;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        SwipeRefreshLayout swipeRefreshLayout2 = this.emptyRefreshLayout;
        if (swipeRefreshLayout2 != null) {
            swipeRefreshLayout2.setRefreshing(false);
        }
        LazyListView lazyListView = this.voicemailList;
        if (lazyListView != null) {
            lazyListView.post(new VoicemailProgressTask(this, 6));
        }
        updateState(type, 3);
    }

    /**
     * Does nothing until `onCreateView` has set the list and both empty views. An unknown folder
     * index uses the new folder's state and adapter. Ordinals 0 and 1 hide every list and show the
     * empty view unless loading. Ordinal 2 shows the list when the adapter has items and otherwise
     * shows the empty pull-to-refresh layout. Any other ordinal leaves the visibility as it was.
     * Visibility 8 is `GONE` and 0 is `VISIBLE`.
     */
    public final void refreshStateUI() {
        int state;
        ListAdapter baseAdapter;
        AppUtils.logDebugDetail("VoicemailFragment", "refreshStateUI");
        if (this.voicemailList != null && this.emptyRefreshLayout != null && this.emptyView != null) {
            int type = voicemailType;
            if (type != 0) {
                if (type == 1) {
                    state = savedVoicemailState;
                    baseAdapter = this.savedAdapter;
                } else if (type != 2) {
                    state = newVoicemailState;
                    baseAdapter = this.newAdapter;
                } else {
                    state = trashVoicemailState;
                    baseAdapter = this.trashAdapter;
                }
            } else {
                state = newVoicemailState;
                baseAdapter = this.newAdapter;
            }
            int ordinal = CallEventType.ordinal(state);
            if (ordinal == 0 || ordinal == 1) {
                this.refreshLayout.setVisibility(8);
                this.voicemailList.setVisibility(8);
                this.emptyRefreshLayout.setVisibility(8);
                if (!isLoading) {
                    this.emptyView.setVisibility(0);
                    return;
                }
                return;
            }
            if (ordinal != 2) {
                return;
            }
            // For example, in state ordinal 2 a saved folder with 0 items shows only
            // `emptyRefreshLayout`, while 5 items show `refreshLayout` and the list.
            if (baseAdapter.getItemCount() > 0) {
                this.refreshLayout.setVisibility(0);
                this.voicemailList.setVisibility(0);
                this.emptyRefreshLayout.setVisibility(8);
            } else {
                this.refreshLayout.setVisibility(8);
                this.voicemailList.setVisibility(8);
                this.emptyRefreshLayout.setVisibility(0);
            }
            this.emptyView.setVisibility(8);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without an attached activity, the adapters and view model stay null, and `onCreateView`
        // and `loadData` would then use null adapters.
        if (getActivity() != null) {
            // The hide-forward setting defaults to false and is passed to all three adapters.
            this.hideForward = UserSession.getUiConfigBoolean(requireContext(), "PORTAL_USERS_VMAIL_HIDE_FORWARD", false);
            this.newAdapter = new MessageListAdapter(getActivity(), new ArrayList(), this, this.hideForward);
            this.savedAdapter = new MessageListAdapter(getActivity(), new ArrayList(), this, this.hideForward);
            this.trashAdapter = new MessageListAdapter(getActivity(), new ArrayList(), this, this.hideForward);
            SettingsViewModel settingsViewModel = (SettingsViewModel) new ViewModelProvider(this).get(SettingsViewModel.class);
            this.viewModel = settingsViewModel;
            this.viewModel.settingsData.observe(this, new ObserverDispatcher(5, this));
        }
        this.folderName = "New";
        setHasOptionsMenu(true);
        // This player is replaced by `playVoicemail` and released by `stopPlayback` or
        // `onDestroy`.
        this.mediaPlayer = new MediaPlayer();
        this.audioManager = (AudioManager) getContext().getSystemService("audio");
        // Cached so that window flags can still be cleared in `onDestroy` and `stopPlayback`.
        this.hostActivity = getActivity();
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_voicemails_view, viewGroup, false);
        this.refreshLayout = (SwipeRefreshLayout) inflate.findViewById(R.id.pull_to_refresh);
        LazyListView lazyListView = (LazyListView) inflate.findViewById(R.id.voicemails_list);
        this.voicemailList = lazyListView;
        lazyListView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.voicemailList.setHasFixedSize(true);
        RecyclerView recyclerView = this.voicemailList;
        // 40 is the fallback used when the memory query throws.
        int cacheSize = 40;
        try {
            // ten cached views per gigabyte of device memory
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService("activity");
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Total memory is truncated to whole GiB before multiplying by 10. For example, 4 GiB
            // gives 40, 3.7 GiB gives 3 and then 30, and anything under 1 GiB gives 0.
            cacheSize = ((int) (memoryInfo.totalMem / Math.pow(1024.0d, 3.0d))) * 10;
        } catch (Exception e) {
            e.printStackTrace();
        }
        recyclerView.setItemViewCacheSize(cacheSize);
        this.voicemailList.setFragmentType(1);
        this.emptyView = inflate.findViewById(R.id.empty_voicemail_view);
        this.emptyRefreshLayout = (SwipeRefreshLayout) inflate.findViewById(R.id.empty_pull_to_refresh);
        this.emptyText = (TextView) inflate.findViewById(R.id.empty_message_text);
        // One listener instance serves both the list's and the empty view's pull-to-refresh.
        CheckedChangeListener checkedChangeListener = new CheckedChangeListener(this);
        this.refreshLayout.setOnRefreshListener(checkedChangeListener);
        this.emptyRefreshLayout.setOnRefreshListener(checkedChangeListener);
        // The folder index picks the adapter and empty-state text. Index 0 and unknown values both
        // use the new folder.
        int type = voicemailType;
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    this.voicemailList.setAdapter(this.newAdapter);
                    this.emptyText.setText(R.string.no_new_voicemails);
                } else {
                    this.voicemailList.setAdapter(this.trashAdapter);
                    this.emptyText.setText(R.string.no_trash_voicemails);
                }
            } else {
                this.voicemailList.setAdapter(this.savedAdapter);
                this.emptyText.setText(R.string.no_voicemails);
            }
        } else {
            this.voicemailList.setAdapter(this.newAdapter);
            this.emptyText.setText(R.string.no_new_voicemails);
        }
        this.voicemailList.setListener(this);
        // This state-2 update for the current folder runs before the loads below. The later update
        // for the same folder finds the state unchanged and does not redraw.
        updateState(voicemailType, 2);
        HashMap hashMap = new HashMap();
        hashMap.put("object", "voicemail");
        hashMap.put("action", "count");
        hashMap.put("user", UserSession.getSubscriberUser());
        hashMap.put("domain", UserSession.getDomain());
        hashMap.put("type", "vmail/new");
        hashMap.put("format", "json");
        // Requests the count of new voicemails as JSON for the session's user and domain, with
        // three `CheckedChangeListener` callbacks.
        VolleyUtility.sendRequest(getContext(), UserSession.instance.apiBaseUrl, hashMap, new CheckedChangeListener(this), new CheckedChangeListener(this), new CheckedChangeListener(this));
        // The paging flags are cleared before the first pages load, so `loadData` can request more
        // for every folder again.
        noMoreTrashVoicemails = false;
        noMoreSavedVoicemails = false;
        noMoreNewVoicemails = false;
        // Each first-page load ("false") is followed by moving that folder to state 2. The new,
        // saved and trash folders are handled in that order.
        VoicemailHelper.getInstance().loadVoicemails(getContext(), "vmail/new", "false");
        updateState(0, 2);
        VoicemailHelper.getInstance().loadVoicemails(getContext(), "vmail/save", "false");
        updateState(1, 2);
        VoicemailHelper.getInstance().loadVoicemails(getContext(), "trash", "false");
        updateState(2, 2);
        FloatingActionButton floatingActionButton = (FloatingActionButton) inflate.findViewById(R.id.chat_add);
        this.addButton = floatingActionButton;
        // The add button switches the host activity to the dialer screen.
        floatingActionButton.setOnClickListener(v -> ((LinphoneActivity) requireActivity()).changeFragment(Screen.DIALER, null));
        return inflate;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroy() {
        super.onDestroy();
        // Resets the static folder and paging state, so the next instance starts on the new folder
        // with every state at 1.
        voicemailType = 0;
        noMoreNewVoicemails = false;
        noMoreSavedVoicemails = false;
        noMoreTrashVoicemails = false;
        trashVoicemailState = 1;
        newVoicemailState = 1;
        savedVoicemailState = 1;
        // `reset` comes before `release`, and the field is set to null so that later null checks
        // skip the released player.
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.isStopped = true;
        Thread thread = this.playbackThread;
        if (thread != null) {
            thread.interrupt();
            this.playbackThread = null;
        }
        // Clears `FLAG_KEEP_SCREEN_ON` (128), which `requestAudioFocusAndPlay` sets.
        this.hostActivity.getWindow().clearFlags(128);
        FloatingActionButton floatingActionButton = this.addButton;
        if (floatingActionButton != null) {
            floatingActionButton.setVisibility(8);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDetach() {
        super.onDetach();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        super.onPause();
        isVisibleToUser = false;
        // Stops playback when the fragment leaves the foreground.
        stopPlayback();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        super.onResume();
        // The Bluetooth connection is re-read on every resume, since it can change while the
        // fragment is paused.
        this.audioRoute = BluetoothManager.getInstance().isBluetoothConnected() ? 0 : 1;
        AppUtils.logInfoDetail("VoicemailFragment", "Setting screen name: " + this.folderName + " Contacts");
        // `refreshTabs` runs both before and after `instance` is set. The first pages of all three
        // folders are reloaded in between.
        refreshTabs();
        ((LinphoneActivity) getActivity()).refreshToolbar();
        VoicemailHelper.getInstance().loadVoicemails(getContext(), "vmail/new", "false");
        VoicemailHelper.getInstance().loadVoicemails(getContext(), "vmail/save", "false");
        VoicemailHelper.getInstance().loadVoicemails(getContext(), "trash", "false");
        isVisibleToUser = true;
        instance = this;
        refreshTabs();
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override // com.lanralin.snapmobileandroid.objects.Disposable
    public final void loadData() {
        AppUtils.logDebugDetail("VoicemailFragment", "loadData called. noMoreNewVoicemails: " + noMoreNewVoicemails + " noMoreSavedVoicemails: " + noMoreSavedVoicemails);
        int type = voicemailType;
        if (type != 0) {
            if (type == 1) {
                this.savedAdapter.onLoadMore();
                if (noMoreSavedVoicemails) {
                    return;
                }
                LazyListView lazyListView = this.voicemailList;
                if (lazyListView != null) {
                    lazyListView.post(new VoicemailProgressTask(this, 1));
                }
                VoicemailHelper.getInstance().loadVoicemails(getContext(), "vmail/save", "true");
                return;
            }
            if (type != 2) {
                return;
            }
            this.trashAdapter.onLoadMore();
            if (noMoreTrashVoicemails) {
                return;
            }
            LazyListView lazyListView2 = this.voicemailList;
            if (lazyListView2 != null) {
                lazyListView2.post(new VoicemailProgressTask(this, 2));
            }
            VoicemailHelper.getInstance().loadVoicemails(getContext(), "trash", "true");
            return;
        }
        // `onLoadMore` is called before the `noMoreNewVoicemails` check, so the adapter is told
        // even when no request follows.
        this.newAdapter.onLoadMore();
        if (noMoreNewVoicemails) {
            return;
        }
        LazyListView lazyListView3 = this.voicemailList;
        if (lazyListView3 != null) {
            lazyListView3.post(new VoicemailProgressTask(this, 0));
        }
        VoicemailHelper.getInstance().loadVoicemails(getContext(), "vmail/new", "true");
    }

    @Override // androidx.fragment.app.Fragment
    public final void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // The route is refreshed on every call, whether the fragment is becoming visible or
        // hidden.
        this.audioRoute = BluetoothManager.getInstance().isBluetoothConnected() ? 0 : 1;
        if (isVisible) {
            AppUtils.logInfoDetail("VoicemailFragment", "Setting screen name: " + this.folderName + " Contacts");
            refreshTabs();
            if (getActivity() != null) {
                ((LinphoneActivity) getActivity()).refreshToolbar();
            }
            instance = this;
            // Becoming visible reloads the first page of all three folders, as `onResume` does.
            VoicemailHelper.getInstance().loadVoicemails(getContext(), "vmail/new", "false");
            VoicemailHelper.getInstance().loadVoicemails(getContext(), "vmail/save", "false");
            VoicemailHelper.getInstance().loadVoicemails(getContext(), "trash", "false");
        }
        isVisibleToUser = isVisible;
    }

    /**
     * The player is released and focus abandoned only when no call is active, so a live call keeps
     * its audio routing; during a call the player is only paused. The thread is stopped and the
     * controls reset in either case.
     */
    public final void stopPlayback() {
        updateControls(this.rootView);
        try {
            Activity activity = this.hostActivity;
            if (activity != null) {
                Window window = activity.getWindow();
                if (window != null) {
                    // Clears `FLAG_KEEP_SCREEN_ON` (128). The try block keeps a window failure
                    // from stopping the rest of the teardown.
                    window.clearFlags(128);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A call count of 0 means no call is active. Only then are the player and focus released.
        if (CallManager.getInstance().core.getCallsNb() == 0) {
            try {
                MediaPlayer mediaPlayer = this.mediaPlayer;
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.audioFocusRequest != null) {
                // Speaker routing and normal mode are restored before focus is abandoned.
                // `abandonAudioFocusRequest` returns 1 when the abandon is granted.
                routeAudioToSpeaker(null);
                AppUtils.logDebugDetail("VoicemailFragment", "Abandoning audio focus for voicemail, granted: ".concat(this.audioManager.abandonAudioFocusRequest(this.audioFocusRequest) == 1 ? "true" : "false"));
            }
        } else {
            try {
                if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The poller is interrupted in both branches, and task 5 is posted on the list's thread to
        // update the list.
        this.isStopped = true;
        Thread thread = this.playbackThread;
        if (thread != null) {
            thread.interrupt();
            this.playbackThread = null;
        }
        LazyListView lazyListView = this.voicemailList;
        if (lazyListView != null) {
            lazyListView.post(new VoicemailProgressTask(this, 5));
        }
    }

    /**
     * Replaces any current playback with the given voicemail. It clears the flags, releases the
     * old player, restores routing, abandons focus and interrupts the poller, so only one player
     * and poller exist. It then prepares a new player asynchronously. Readiness is reported to
     * `PreparedListener` and the end of playback to `VoicemailCompletionListener`.
     */
    public final void playVoicemail(Voicemail voicemail) {
        this.isPlaying = false;
        this.isPrepared = false;
        this.isPaused = false;
        this.isCompleted = false;
        this.isStopped = false;
        playbackState = 0;
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
            if (this.audioFocusRequest != null) {
                routeAudioToSpeaker(null);
                AudioManager audioManager = this.audioManager;
                AudioFocusRequest audioFocusRequest = this.audioFocusRequest;
                AppUtils.logDebugDetail("VoicemailFragment", "Abandoning audio focus for voicemail, granted: ".concat(audioManager.abandonAudioFocusRequest(audioFocusRequest) == 1 ? "true" : "false"));
            }
            Thread thread = this.playbackThread;
            if (thread != null) {
                thread.interrupt();
                this.playbackThread = null;
            }
            this.mediaPlayer = new MediaPlayer();
            // If setDataSource throws, the catch returns, so no listeners are attached and
            // prepareAsync is not called.
            this.mediaPlayer.setDataSource(voicemail.url);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        this.mediaPlayer.setOnPreparedListener(new PreparedListener(1, this));
        this.mediaPlayer.setOnCompletionListener(new VoicemailCompletionListener(this, voicemail));
        // Uses the same voice-communication and speech attributes as the focus request, so the
        // player and the focus agree on the audio type.
        AudioAttributes build = new AudioAttributes.Builder().setUsage(2).setContentType(1).build();
        this.mediaPlayer.setAudioAttributes(build);
        // `prepareAsync` returns at once. Playback does not start here.
        this.mediaPlayer.prepareAsync();
    }

    /**
     * Applies the route already stored in `audioRoute`; it does not cycle it. When there is no
     * context or Bluetooth support is not enabled, it only starts SCO and returns. Otherwise route
     * 0 goes to Bluetooth, route 1 to the speaker, and any other value to the earpiece.
     */
    public static void toggleAudioRoute(VoicemailFragment voicemailFragment, ImageView imageView) {
        if (voicemailFragment.getContext() == null || !BluetoothSupport.isEnabled(voicemailFragment.getContext())) {
            voicemailFragment.audioManager.startBluetoothSco();
            return;
        }
        int route = voicemailFragment.audioRoute;
        if (route == 0) {
            AppUtils.logDebugDetail("VoicemailFragment", "routing audio to Bluetooth");
            BluetoothManager.getInstance().routeAudioToBluetooth();
            if (imageView != null) {
                imageView.setImageResource(R.drawable.volume_down);
                return;
            }
            return;
        }
        if (route == 1) {
            voicemailFragment.routeAudioToSpeaker(imageView);
            return;
        }
        AppUtils.logDebugDetail("VoicemailFragment", "routing audio to earpiece");
        // Mode 3 is `MODE_IN_COMMUNICATION`. SCO is stopped and the speakerphone turned off so
        // that audio plays through the earpiece.
        voicemailFragment.audioManager.setMode(3);
        voicemailFragment.audioManager.stopBluetoothSco();
        voicemailFragment.audioManager.setBluetoothScoOn(false);
        voicemailFragment.audioManager.setSpeakerphoneOn(false);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.volume_down);
        }
    }

    /**
     * Stores the state for folder `type`, and any unknown type stores it on the new folder. It
     * redraws only when the value changes. For example, a second `updateState(0, 2)` while the new
     * folder is already at 2 does nothing. The redraw always shows the current folder, which may
     * differ from `type`.
     */
    public final void updateState(int type, int state) {
        AppUtils.logDebugDetail("VoicemailFragment", com.microsoft.graph.models.a_2.i("updateState: type: ", type, " State: ").append(StringBuilders.stateName(state)).toString());
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    AppUtils.logDebugDetail("VoicemailFragment", com.microsoft.graph.models.a_2.i("new voicemail, updateState, voicemailType: ", type, ", new state: ").append(StringBuilders.stateName(state)).toString());
                    if (newVoicemailState != state) {
                        newVoicemailState = state;
                        refreshStateUI();
                        return;
                    }
                    return;
                }
                AppUtils.logDebugDetail("VoicemailFragment", com.microsoft.graph.models.a_2.i("trash voicemail, updateState, voicemailType: ", type, ", new state: ").append(StringBuilders.stateName(state)).toString());
                if (trashVoicemailState != state) {
                    trashVoicemailState = state;
                    refreshStateUI();
                    return;
                }
                return;
            }
            AppUtils.logDebugDetail("VoicemailFragment", com.microsoft.graph.models.a_2.i("saved voicemail, updateState, voicemailType: ", type, ", new state: ").append(StringBuilders.stateName(state)).toString());
            if (savedVoicemailState != state) {
                savedVoicemailState = state;
                refreshStateUI();
                return;
            }
            return;
        }
        AppUtils.logDebugDetail("VoicemailFragment", com.microsoft.graph.models.a_2.i("new voicemail, updateState, voicemailType: ", type, ", new state: ").append(StringBuilders.stateName(state)).toString());
        if (newVoicemailState != state) {
            newVoicemailState = state;
            refreshStateUI();
        }
    }

    /**
     * Collapses an inline player row back to its summary. It does nothing for a null view or one
     * without a player. It hides the player and the request status, shows the info toggle and
     * controls, and limits the status text to one line. It then picks the route icon: `volume_up`
     * only when `audioRoute` is 1.
     */
    public final void updateControls(View view) {
        if (view != null && view.findViewById(R.id.player) != null) {
            view.findViewById(R.id.player).setVisibility(8);
            view.findViewById(R.id.voicemail_info_toggle).setVisibility(0);
            view.findViewById(R.id.voicemail_controls).setVisibility(0);
            view.findViewById(R.id.voice_mail_request_status_layout).setVisibility(8);
            view.findViewById(R.id.voice_mail_request_status_text).setClickable(false);
            ((TextView) view.findViewById(R.id.voice_mail_request_status_text)).setMaxLines(1);
            if (this.audioRoute == 1) {
                AppUtils.logDebugDetail("VoicemailFragment", "volume_up");
                ((ImageView) view.findViewById(R.id.audio_route_image)).setImageResource(R.drawable.volume_up);
            } else {
                AppUtils.logDebugDetail("VoicemailFragment", "volume_down");
                ((ImageView) view.findViewById(R.id.audio_route_image)).setImageResource(R.drawable.volume_down);
            }
            TextView textView = (TextView) view.findViewById(R.id.voice_mail_date);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            // Rule 21 is `ALIGN_PARENT_END` and rule 16 is `START_OF`, so the date is placed just
            // before the info toggle instead of at the row's end.
            layoutParams.removeRule(21);
            layoutParams.addRule(16, view.findViewById(R.id.voicemail_info_toggle).getId());
            textView.setLayoutParams(layoutParams);
        }
    }
}
