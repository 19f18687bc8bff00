/*
 * Binds the main layout in onCreate, builds the navigation graph in code, then attaches view
 * models, LiveData observers, the SIP core listener, the server socket, the network receiver and
 * the push token request, and finally opens any screen the launching intent names and starts the
 * permission prompts. Static fields such as instance, the presence map and the call status let
 * services, listeners and fragments reach this activity and one another; instance is set only
 * after the finishing check and cleared in onDestroy. changeFragment turns a Screen into a tab of
 * the main page, a graph destination or a dialog. The presence, availability and notice handlers
 * post their work with runOnUiThread, while the agent ones use postValue. The permission prompts
 * form a chain whose progress is saved in preferences and resumed from onRequestPermissionsResult.
 */
package org.linphone;

// The app's main screen: toolbar and side menu, the tab pages and the screens reached from them,
// the server socket, and the executor shared by background work.

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.ActivityNavigator;
import androidx.navigation.NavAction;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.DialogFragmentNavigator;
import androidx.navigation.fragment.FragmentNavigator;
import androidx.navigation.fragment.NavHostFragment;

import app.activity.listeners.CallManager;
import app.activity.listeners.CoreStateListener;
import app.activity.listeners.LiveDataObserver;
import app.activity.listeners.OrientationListener;
import app.activity.listeners.PermissionDialogClickListener;
import app.activity.listeners.SocketEventListener;
import app.activity.listeners.ToolbarClickListener;
import app.answering.AnsweringRuleFragment;
import app.answering.GreetingsFragment;
import app.answering.IFrameFragment;
import app.answering.PreferencesFragment;
import app.callhistory.Contact;
import app.callhistory.ServerContact;
import com.google.firebase.messaging.FirebaseMessaging;
import app.activity.listeners.PushTokenCompleteListener;
import app.events.EventDispatchTask;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.content.Context;
import com.lanralin.snapmobileandroid.utilities.services.NetworkChangeReceiver;
import app.callhistory.UserSession;
import app.permissions.BluetoothSupport;
import app.util.CallIdMapper;
import app.viewmodel.DialogStateViewModel;
import app.viewmodel.EventViewModel;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.fragments.FullscreenActivity;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.AddContactFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.EditContactFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.VoicemailDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment;
import com.lanralin.snapmobileandroid.video.fragments.EditVideoMeetingFragment;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingsFragment;
import app.meeting.setup.DeleteMeetingDialogListener;

import credentials.MyQueuesHelper;

import app.socket.ServerSockets;
import io.socket.client.Socket;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import navigation.Screen;

import org.json.JSONObject;
import org.linphone.call.CallActivity;
import org.linphone.core.Core;
import org.linphone.utils.LinphoneGenericActivity;

import viewmodel.AltMessagingViewModel;

public class LinphoneActivity extends LinphoneGenericActivity implements app.calllog.ChatInteractionListener {
    private static final String TAG = "LinphoneActivity";
    // Socket events, in the order of the SocketEventListener type codes
    private static final String[] SOCKET_EVENTS = {"voicemail", "queue", Socket.EVENT_CONNECT, Socket.EVENT_DISCONNECT, Socket.EVENT_CONNECT_ERROR, "uc-mesg", "agent-status", "agent", "agent-message", "chatavailable", "contacts-domain"};

    public static LinphoneActivity instance;
    // The one background executor of the app
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);
    // Last presence packet per user, from the socket
    public static final ConcurrentHashMap<String, JSONObject> presenceByAor = new ConcurrentHashMap<>();
    /**
     * Read once in onCreate from LinphoneService.instance(); it is null if the service had no
     * instance then, and this class does not refresh it.
     */
    public static LinphoneService linphoneService;
    /**
     * Set by onNetworkLost; this class never clears it.
     */
    public static boolean pendingReconnect;
    /**
     * Kept in step by the drawer listener in onCreate; onBackPressed reads it so back closes an
     * open drawer before anything else.
     */
    public static boolean drawerOpen;
    /**
     * Cleared by handleCallEnd.
     */
    public static boolean incomingCallStarted;
    public static String sipCallerId;
    public static String phoneNumber;
    public static String pendingDialNumber;
    public static String dialerNumber;
    /**
     * The banner's status text: updateStatus and updateAgentStatusMessage set it, handleCallEnd
     * clears it, and updateCallBanner writes its default text only while it is null or empty.
     */
    public static String statusText;
    /**
     * The session of the conversation openConversation last opened; handleSocketMessage stays
     * silent for messages of that session.
     */
    public static String activeSessionId;
    /**
     * True from onResume to onPause; being static, isInForeground also checks instance.
     */
    private static boolean foreground;

    /**
     * Registered near the end of onCreate and unregistered in onDestroy; the field keeps the same
     * object for both calls.
     */
    public final NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    public Toolbar toolbar;
    public ImageView registrationIndicator;
    public TextView statusView;
    public View offlineView;
    public SharedPreferences preferences;
    public Socket socket;
    /**
     * Cleared by onNetworkLost.
     */
    public boolean socketSubscribed;
    /**
     * handleMediaMessage resets it to null after handing a message on.
     */
    public ConversationMessage pendingMessage;
    public AltMessagingViewModel altMessaging;
    public DialogStateViewModel dialogState;
    // Presence by user, availability by contact id and the agent's statistics, as the socket reports them
    public final MutableLiveData<HashMap<String, String>> presence = new MutableLiveData<>(new HashMap<>());
    /**
     * Like presence, it starts as an empty map and each update stores a new map, so getValue is
     * not null when the handlers copy it.
     */
    public final MutableLiveData<HashMap<String, Boolean>> contactAvailability = new MutableLiveData<>(new HashMap<>());
    /**
     * Has no value until updateAgentStats posts one, which it may do from any thread.
     */
    public final MutableLiveData<JSONObject> agentStats = new MutableLiveData<>();
    public int deviceOrientation;
    public String chatNumber;
    public boolean isGroupChat;
    public boolean newChatVisible;
    public boolean spinnerOpen;
    public boolean suppressAutoDial;
    public boolean callLocked;
    public boolean inBackground;
    public boolean reportRegistrationErrors = true;

    private DrawerLayout drawerLayout;
    private NavController navController;
    private OrientationListener orientationListener;
    private CoreStateListener coreListener;
    /**
     * Keeps handleInvalidScope to one dialog at a time; only that dialog's OK button resets it.
     */
    private boolean invalidScopeShown;

    public static boolean isInstantiated() {
        return instance != null;
    }

    public static boolean isInForeground() {
        return instance != null && foreground;
    }

    /**
     * Answering rules open only from the main screen while it is in front.
     */
    public static boolean canShowAnsweringRules() {
        // isFinishing rules out an activity that is still resumed but already closing.
        return isInForeground() && !instance.isFinishing();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The generic activity hands the intent to the launcher when the service is not ready
        if (isFinishing()) {
            // Returning here leaves instance, listeners and views unset; onDestroy copes with that
            // through null checks and the caught unregister exception.
            return;
        }
        // Set before the views below are bound, so code that reaches instance during the rest of
        // onCreate cannot yet count on toolbar, statusView and similar fields.
        instance = this;
        // The signed-in user, as the push service, the notification actions and the bubble read it back
        AppPrefsUtils.saveUser(this);
        linphoneService = LinphoneService.instance();
        setContentView(R.layout.linphone_activity);
        // The named preferences file holds the permission flags; reloadAvatars reads the default
        // preferences instead.
        preferences = getSharedPreferences(getString(R.string.preferences), MODE_PRIVATE);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Temporary: refreshToolbar sets a new navigation listener on each destination change.
        toolbar.setNavigationOnClickListener(new ToolbarClickListener(this, 2));
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                drawerOpen = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerOpen = false;
            }
        });
        findViewById(R.id.menu_profile).setOnClickListener(new ToolbarClickListener(this, 3));
        // Settings has no case of its own in changeFragment, so it takes the default branch and
        // opens the preferences dialog.
        findViewById(R.id.menu_settings).setOnClickListener(v -> {
            closeDrawer();
            changeFragment(Screen.SETTINGS, null);
        });
        findViewById(R.id.menu_app_settings).setOnClickListener(new ToolbarClickListener(this, 1));
        // The side menu's sheets: greetings, answering rules, the web page the ui config names, about
        findViewById(R.id.menu_greetings).setOnClickListener(v -> showSheet(new GreetingsFragment(), "greetings_fragment"));
        findViewById(R.id.menu_answering_rules).setOnClickListener(v -> showSheet(new AnsweringRuleFragment(), "answering_rule_fragment"));
        findViewById(R.id.menu_about).setOnClickListener(v -> showSheet(new app.answering.ContactFragment(), "settings_fragment"));
        TextView iframe = findViewById(R.id.menu_iframe);
        // The entry is made visible and titled only when the session has a non-empty iframe URL.
        if (UserSession.instance != null && UserSession.instance.iframeUrl != null && !UserSession.instance.iframeUrl.isEmpty()) {
            iframe.setText(UserSession.instance.iframeName);
            iframe.setVisibility(View.VISIBLE);
        }
        iframe.setOnClickListener(v -> showSheet(new IFrameFragment(), "iframe_fragment"));
        findViewById(R.id.menu_logout).setOnClickListener(v -> logout());
        findViewById(R.id.menu_meetings).setOnClickListener(v -> {
            closeDrawer();
            changeFragment(Screen.MEETINGS, null);
        });
        registrationIndicator = findViewById(R.id.registration_indicator);
        registrationIndicator.setOnClickListener(new ToolbarClickListener(this, 0));
        statusView = findViewById(R.id.status_view);
        statusView.setOnClickListener(v -> returnToCall());
        offlineView = findViewById(R.id.offline_view);

        NavHostFragment navHost = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        navController = navHost.getNavController();
        // A primary navigation fragment receives the activity's back presses, so the NavController
        // pops its own stack first.
        getSupportFragmentManager().beginTransaction().setPrimaryNavigationFragment(navHost).commit();
        // Built in code rather than inflated; setting the graph shows its start destination,
        // main_tabs.
        navController.setGraph(buildGraph(navController.getNavigatorProvider()));
        // Each destination change rebuilds the toolbar, so screens do not have to call
        // refreshToolbar themselves.
        navController.addOnDestinationChangedListener((controller, destination, arguments) -> refreshToolbar());

        // Scoped to this activity: fragments that ask the activity's provider get these same view
        // model instances.
        ViewModelProvider viewModels = new ViewModelProvider(this);
        dialogState = viewModels.get(DialogStateViewModel.class);
        altMessaging = viewModels.get(AltMessagingViewModel.class);
        presence.observe(this, new LiveDataObserver(this, 1));
        viewModels.get(EventViewModel.class).eventData.observe(this, new LiveDataObserver(this, 2));
        MyQueuesHelper queues = MyQueuesHelper.instance;
        // The queue list is observed only when the helper exists and its field really is a
        // LiveData, which is what makes the raw cast below hold.
        if (queues != null && queues.queuesLiveData instanceof LiveData) {
            ((LiveData) queues.queuesLiveData).observe(this, new LiveDataObserver(this, 3));
        }

        orientationListener = new OrientationListener(this, this);
        orientationListener.enable();
        Core core = CallManager.getCore();
        coreListener = new CoreStateListener(this);
        if (core != null) {
            core.addListener(coreListener);
            // Failed means no default account, or one whose registration state is not Ok; without
            // a core, the layout's indicator image stays and no listener is added.
            updateRegistrationIndicator(core.getDefaultAccount() == null || core.getDefaultAccount().getState() != org.linphone.core.RegistrationState.Ok);
        }
        reloadAvatars();
        connectSocket();
        // Network changes reach the offline banner, the queued requests and the SIP core.
        IntentFilter connectivity = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The flagged overload exists from Android 13; RECEIVER_NOT_EXPORTED limits the receiver
        // to system broadcasts and this app's own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(networkReceiver, connectivity, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(networkReceiver, connectivity);
        }
        // The device's push token is registered on the server for the signed-in session.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new PushTokenCompleteListener(this, 0));
        // Both run only on a fresh create, and onNewIntent repeats just the starting screen; the
        // screen switch itself is posted, so the first prompt is shown before it runs.
        openStartingScreen(getIntent());
        startPermissionFlow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that later getIntent calls see the newest intent, not the one the activity was
        // created with.
        setIntent(intent);
        openStartingScreen(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // foreground and inBackground are kept opposite; onPause flips both back.
        foreground = true;
        inBackground = false;
        updateCallBanner();
        refreshToolbar();
    }

    @Override
    protected void onPause() {
        foreground = false;
        inBackground = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException notRegistered) {
            // onCreate stopped before registering it
        }
        Core core = CallManager.getCore();
        // coreListener is null when onCreate returned early, and the core may be gone by now.
        if (core != null && coreListener != null) {
            core.removeListener(coreListener);
        }
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (socket != null) {
            // off() drops every handler connectSocket registered before disconnecting, so socket
            // events stop reaching SocketEventListener for this activity.
            socket.off();
            socket.disconnect();
        }
        // A newer activity may already have replaced instance; only a reference to this one is
        // cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // The screens the app navigates between; the tabs are the start destination
    private NavGraph buildGraph(NavigatorProvider provider) {
        NavGraph graph = new NavGraph(provider.getNavigator(NavGraphNavigator.class));
        FragmentNavigator fragments = provider.getNavigator(FragmentNavigator.class);
        DialogFragmentNavigator dialogs = provider.getNavigator(DialogFragmentNavigator.class);
        // The tabs must be in the graph before setStartDestination names main_tabs at the end.
        addFragment(graph, fragments, R.id.main_tabs, TabFragment.class);
        // Several ids lead to one screen class: each id that callers navigate to needs its own
        // destination, though the fragment is the same.
        int[] contactDetails = {R.id.contact_details, R.id.contactDetailFragment, R.id.contactDetailsFragment};
        for (int id : contactDetails) {
            addFragment(graph, fragments, id, ContactDetailsFragment.class);
        }
        addFragment(graph, fragments, R.id.newContactFragment, AddContactFragment.class);
        addFragment(graph, fragments, R.id.addToContactParamsFragment, AddContactFragment.class);
        int[] chats = {R.id.chatFragment, R.id.composeFragement, R.id.generalChat, R.id.chatAndSmsDetailsFragment};
        for (int id : chats) {
            addFragment(graph, fragments, id, ChatAndSMSDetailsFragment.class);
        }
        addFragment(graph, fragments, R.id.queueDetailFragment, QueueDetailsFragment.class);
        // A call history row opens its details under chatDetailsFragment, with the call_history argument.
        int[] callDetails = {R.id.callHistoryDetailsFragment, R.id.chatDetailsFragment};
        for (int id : callDetails) {
            addFragment(graph, fragments, id, CallHistoryDetailsFragment.class);
        }
        addFragment(graph, fragments, R.id.voicemailDetailsFragment, VoicemailDetailsFragment.class);
        addFragment(graph, fragments, R.id.meetingDetailsFragment, VideoMeetingDetailsFragment.class);
        addFragment(graph, fragments, R.id.videoMeetingsFragment, VideoMeetingsFragment.class);
        addFragment(graph, fragments, R.id.editVideoMeetingFragment, EditVideoMeetingFragment.class);
        addFragment(graph, fragments, R.id.joinMeetingPreviewFragment, FragmentJoinMeetingPreview.class);
        // The contact editors go through the dialog navigator, so they open over the screen below
        // without replacing it; restoreEditContactLayout deals with that screen when they close.
        int[] editors = {R.id.displayContactInfoEdit, R.id.contactseditoractivity};
        for (int id : editors) {
            DialogFragmentNavigator.Destination editor = new DialogFragmentNavigator.Destination(dialogs);
            editor.setClassName(EditContactFragment.class.getName());
            editor.setId(id);
            graph.addDestination(editor);
        }
        // An activity destination: navigating to its id starts FullscreenActivity instead of
        // swapping a fragment.
        ActivityNavigator.Destination fullscreen = new ActivityNavigator.Destination(provider.getNavigator(ActivityNavigator.class));
        fullscreen.setComponentName(new android.content.ComponentName(this, FullscreenActivity.class));
        fullscreen.setId(R.id.fullscreen_voip_fragment);
        graph.addDestination(fullscreen);
        // A graph-level action, so navigating by this action id works from every destination of
        // the graph and lands on contactDetailFragment.
        graph.putAction(R.id.action_voicemail_to_contactDetail, new NavAction(R.id.contactDetailFragment));
        graph.setStartDestination(R.id.main_tabs);
        return graph;
    }

    /**
     * Registers one fragment destination for one id by class name; the fragment navigator creates
     * that class when the id is navigated to.
     */
    private static void addFragment(NavGraph graph, FragmentNavigator navigator, int id, Class<? extends Fragment> screen) {
        FragmentNavigator.Destination destination = new FragmentNavigator.Destination(navigator);
        destination.setClassName(screen.getName());
        destination.setId(id);
        graph.addDestination(destination);
    }

    public NavController getNavController() {
        return navController;
    }

    /**
     * The fragment on top of the screen area, dialogs included; null before any is shown.
     */
    public Fragment currentFragment() {
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (host == null) {
            return null;
        }
        // getFragments lists the host's children in the order they were added, so the last one is
        // taken as the screen on top.
        List<Fragment> shown = host.getChildFragmentManager().getFragments();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    private boolean onMainTabs() {
        NavDestination destination = navController == null ? null : navController.getCurrentDestination();
        // No controller or no current destination yet counts as the main tabs, so the toolbar
        // starts in the tabs' form.
        return destination == null || destination.getId() == R.id.main_tabs;
    }

    /**
     * Shows the tab pages' toolbar (side menu button, filter spinner) on the main tabs and a back
     * arrow with a plain title on every other screen.
     */
    public void refreshToolbar() {
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar stays null until setSupportActionBar has run in onCreate.
        if (actionBar == null) {
            return;
        }
        boolean main = onMainTabs();
        toolbar.setNavigationIcon(main ? R.drawable.ic_menu : R.drawable.ic_back);
        // The listener is replaced on each refresh: kind 2 goes with the menu icon and kind 4 with
        // the back arrow.
        toolbar.setNavigationOnClickListener(new ToolbarClickListener(this, main ? 2 : 4));
        // Locked closed away from the tabs, so a swipe cannot open the side menu over a pushed
        // screen.
        drawerLayout.setDrawerLockMode(main ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        findViewById(R.id.left_corner_menu_container).setVisibility(main ? View.VISIBLE : View.GONE);
        if (!main) {
            // The spinner is hidden on leaving the tabs but not shown again here; showSpinner does
            // that when a list tab asks.
            findViewById(R.id.left_corner_menu).setVisibility(View.GONE);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        refreshMenu();
    }

    /** The contact edit form opens over the details screen: the toolbar follows it. */
    public void prepareEditContactLayout() {
        refreshToolbar();
    }

    /**
     * The contact edit form is a dialog, so the details screen under it is not resumed when it
     * closes: its star button shows again here, as the details' onResume shows it.
     */
    public void restoreEditContactLayout() {
        refreshToolbar();
        Fragment host = getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (host == null) {
            return;
        }
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            // Only a resumed details fragment is changed; one further down the back stack is left
            // alone.
            if (!(fragment instanceof ContactDetailsFragment) || !fragment.isResumed()) {
                continue;
            }
            ContactDetailsFragment details = (ContactDetailsFragment) fragment;
            // Only remote contacts with a bound button get it back; bringToFront keeps it above
            // its sibling views.
            if (details.isRemoteContact && details.editFab != null) {
                details.editFab.setVisibility(View.VISIBLE);
                details.editFab.bringToFront();
            }
        }
    }

    public void refreshMenu() {
        // Rebuilds the options menu through onCreateOptionsMenu.
        invalidateOptionsMenu();
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(title);
        }
    }

    // The filter spinner at the toolbar's left corner, used by the list tabs
    public void showSpinner() {
        findViewById(R.id.left_corner_menu_container).setVisibility(View.VISIBLE);
        findViewById(R.id.left_corner_menu).setVisibility(View.VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    public void hideStatusChip() {
        findViewById(R.id.chiproot).setVisibility(View.GONE);
    }

    public void openSearch() {
        // TabFragment.menu is static and null until the tabs have built their menu, in which case
        // nothing happens.
        if (TabFragment.menu != null) {
            MenuItem search = TabFragment.menu.findItem(R.id.action_search);
            if (search != null) {
                search.expandActionView();
            }
        }
    }

    public void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * The toolbar's menu is rebuilt after each screen change (refreshMenu), which drops the items
     * that VideoMeetingDetailsFragment puts on it for the meeting's owner; the rebuild adds them.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        VideoMeetingDetailsFragment meetingDetails = VideoMeetingDetailsFragment.current;
        // The owner test is a substring check of the meeting's user against the subscriber user;
        // the findItem check keeps a rebuild from adding the items twice.
        if (meetingDetails != null && meetingDetails.meeting.user != null && meetingDetails.meeting.user.contains(UserSession.getSubscriberUser())
                && menu.findItem(R.id.meeting_menu_edit) == null) {
            getMenuInflater().inflate(R.menu.meeting_details_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void showSheet(DialogFragment sheet, String tag) {
        closeDrawer();
        sheet.show(getSupportFragmentManager(), tag);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // navigateUp returns false on the start destination; back is then handled as a back press,
        // which may close the activity.
        if (item.getItemId() == android.R.id.home) {
            if (!navController.navigateUp()) {
                onBackPressed();
            }
            return true;
        }
        // The open meeting's menu (VideoMeetingDetailsFragment): edit it, or delete it once confirmed
        VideoMeetingDetailsFragment meetingDetails = VideoMeetingDetailsFragment.current;
        if (item.getItemId() == R.id.meeting_menu_edit && meetingDetails != null) {
            Bundle extras = new Bundle();
            extras.putSerializable("video_meeting", meetingDetails.meeting);
            // The meeting travels as the video_meeting argument of the edit screen.
            navController.navigate(R.id.editVideoMeetingFragment, extras);
            return true;
        }
        if (item.getItemId() == R.id.meeting_menu_delete && meetingDetails != null) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.meeting_delete_confirm)
                    .setPositiveButton(R.string.meeting_menu_delete, new DeleteMeetingDialogListener(meetingDetails, 1))
                    .setNegativeButton(R.string.shell_cancel, new DeleteMeetingDialogListener(meetingDetails, 0))
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the first back press, before any screen logic.
        if (drawerOpen) {
            closeDrawer();
            return;
        }
        // Leaving the contact editor with unsaved changes asks first
        if (currentFragment() instanceof EditContactFragment && EditContactFragment.sContactsChanged) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.shell_discard_changes)
                    .setPositiveButton(R.string.shell_save, new PermissionDialogClickListener(this, 10))
                    .setNegativeButton(R.string.shell_discard, new PermissionDialogClickListener(this, 8))
                    .setNeutralButton(R.string.shell_cancel, new PermissionDialogClickListener(this, 9))
                    .show();
            // Cleared as soon as the dialog shows; while it stays false, the next back press
            // leaves the editor without asking.
            EditContactFragment.sContactsChanged = false;
            return;
        }
        super.onBackPressed();
    }

    /**
     * Opens a screen; the list screens are tabs of the main page, the others are pushed on top.
     */
    public void changeFragment(Screen screen, Bundle extras) {
        // Tab screens go through selectTab, which first pops back to the main tabs; the rest are
        // pushed with the given extras, or shown as dialogs for the dialer and default cases.
        switch (screen) {
            case CONTACTS_LIST:
                // EditOnClick in the extras turns the contacts entry into the new contact form
                // instead of a tab switch.
                if (extras != null && extras.getBoolean("EditOnClick")) {
                    navController.navigate(R.id.newContactFragment, extras);
                } else {
                    // The tab comes from TabFragment's index fields, not from the Screen name:
                    // CONTACTS_LIST selects callsTab, HISTORY smsTab, VOICEMAIL messagesTab,
                    // CHAT_LIST groupsTab and QUEUES contactsTab.
                    selectTab(TabFragment.callsTab);
                }
                return;
            case CONTACT_DETAILS:
                navController.navigate(R.id.contact_details, extras);
                return;
            case CONTACT_EDITOR:
                navController.navigate(R.id.displayContactInfoEdit, extras);
                return;
            case HISTORY:
                selectTab(TabFragment.smsTab);
                return;
            case HISTORY_DETAILS:
                navController.navigate(R.id.callHistoryDetailsFragment, extras);
                return;
            case VOICEMAIL:
                selectTab(TabFragment.messagesTab);
                return;
            case VOICEMAIL_DETAILS:
                navController.navigate(R.id.voicemailDetailsFragment, extras);
                return;
            case CHAT_LIST:
                selectTab(TabFragment.groupsTab);
                return;
            case CHAT:
                navController.navigate(R.id.chatFragment, extras);
                return;
            case MEETINGS:
                navController.navigate(R.id.videoMeetingsFragment, extras);
                return;
            case MEETING_DETAILS:
                navController.navigate(R.id.meetingDetailsFragment, extras);
                return;
            case QUEUES:
                selectTab(TabFragment.contactsTab);
                return;
            case QUEUE_DETAILS:
                navController.navigate(R.id.queueDetailFragment, extras);
                return;
            case DIALER:
                // Shown by tag outside the graph, so the back stack is not touched; extras may be
                // null.
                DialerBottomSheetFragment dialer = new DialerBottomSheetFragment();
                dialer.setArguments(extras);
                ((DialogFragment) dialer).show(getSupportFragmentManager(), "dialer");
                return;
            default:
                // Covers SETTINGS and any value without its own case.
                PreferencesFragment settings = new PreferencesFragment();
                settings.setArguments(extras);
                ((DialogFragment) settings).show(getSupportFragmentManager(), "preferences");
        }
    }

    // Back to the main page with the given tab selected; -1 means the tab is not shown
    private void selectTab(int tab) {
        // inclusive false keeps main_tabs and removes every destination above it; if main_tabs is
        // not on the back stack, nothing is popped.
        navController.popBackStack(R.id.main_tabs, false);
        // activeInstance is null until the tabs exist; then only the pop takes place.
        TabFragment tabs = TabFragment.activeInstance;
        if (tabs != null && tab >= 0) {
            tabs.selectTab(tab);
        }
    }

    // Notifications open the app on a given screen (starting_screen extra)
    private void openStartingScreen(Intent intent) {
        String screen = intent == null ? null : intent.getStringExtra("starting_screen");
        if (screen == null) {
            return;
        }
        // Removed from this intent, so reading it again through getIntent no longer asks for a
        // screen.
        intent.removeExtra("starting_screen");
        // A chat notification names its conversation (session_id, number, participants)
        Bundle conversation = new Bundle(intent.getExtras());
        // session_id is copied under id, the key openConversation also uses; a missing session_id
        // gives null, and the chat list opens instead of a chat.
        conversation.putString("id", intent.getStringExtra("session_id"));
        // Posted, so the tabs exist when the selection is made
        toolbar.post(() -> {
            // For example, starting_screen call_history opens the HISTORY tab whatever the other
            // extras say; for any other value, only the session id decides.
            if ("call_history".equals(screen)) {
                changeFragment(Screen.HISTORY, null);
            } else if (conversation.getString("id") != null) {
                changeFragment(Screen.CHAT, conversation);
            } else {
                changeFragment(Screen.CHAT_LIST, null);
            }
        });
    }

    public void openContactDetails(Contact contact) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("contact", (Serializable) contact);
        // Any Contact other than a ServerContact is flagged as a phone contact.
        bundle.putBoolean("is_phone_contact", !(contact instanceof ServerContact));
        navController.navigate(R.id.contact_details, bundle);
    }

    /**
     * Opens the conversation with a number, or a group when participants are given; sms marks a
     * text-message conversation rather than a chat with a server user.
     */
    public void openConversation(String number, List participants, String sessionId, boolean sms) {
        Bundle bundle = new Bundle();
        bundle.putString("number", number);
        // Copied into an ArrayList because a bundle stores lists only as ArrayList; a null list
        // stays null.
        bundle.putStringArrayList("participants", participants == null ? null : new ArrayList<String>(participants));
        bundle.putString("id", sessionId);
        bundle.putBoolean("is_sms", sms);
        chatNumber = number;
        // One participant, or none, counts as a one-to-one chat; two or more make it a group.
        isGroupChat = participants != null && participants.size() > 1;
        // Recorded so handleSocketMessage does not announce messages of the conversation now open.
        activeSessionId = sessionId;
        navController.navigate(R.id.chatFragment, bundle);
    }

    /**
     * Calls the number; a call already in progress is put on hold first.
     */
    public void makeCall(String number) {
        CallManager manager = CallManager.getInstance();
        // A null or blank number, or no CallManager instance, does nothing.
        if (manager == null || number == null || number.trim().isEmpty()) {
            return;
        }
        // The trimmed number serves as both arguments; the last argument is true only when no call
        // is running.
        manager.placeCall(number.trim(), number.trim(), CallManager.isInCall() == null);
    }

    /**
     * Brings the call screen back while a call is in progress (a call still ringing in has the
     * incoming screen instead).
     */
    public void returnToCall() {
        org.linphone.core.Call call = CallManager.isInCall();
        // REORDER_TO_FRONT brings an existing call screen forward instead of starting another one.
        if (call != null && call.getState() != org.linphone.core.Call.State.IncomingReceived && call.getState() != org.linphone.core.Call.State.IncomingEarlyMedia) {
            startActivity(new Intent(this, CallActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
        updateCallBanner();
    }

    // The banner under the toolbar that leads back to a running call; any thread may call it
    public void updateCallBanner() {
        // The call check runs on the calling thread; only the view changes are posted to the UI
        // thread.
        boolean inCall = CallManager.isInCall() != null;
        runOnUiThread(() -> {
            statusView.setVisibility(inCall ? View.VISIBLE : View.GONE);
            // A status set through updateStatus is kept; only an empty one gets the default return
            // to call text.
            if (inCall && (statusText == null || statusText.isEmpty())) {
                statusView.setText(R.string.shell_return_to_call);
            }
        });
    }

    public void updateStatus(int kind, String status) {
        // Kept in statusText so updateCallBanner leaves it; the views are set directly, so this
        // has to run on the UI thread.
        statusText = status;
        statusView.setText(status);
        statusView.setVisibility(View.VISIBLE);
    }

    /**
     * A call ended: the screen of a call still running comes back, else the banner goes.
     */
    public void handleCallEnd() {
        // Cleared on every call end, whether or not another call remains.
        incomingCallStarted = false;
        Core core = CallManager.getCore();
        // Any call the core still holds brings its screen back through returnToCall; with none,
        // the status text is cleared and the banner hides.
        if (core != null && core.getCallsNb() > 0) {
            returnToCall();
        } else {
            statusText = null;
            updateCallBanner();
        }
    }

    public void updateRegistrationIndicator(boolean failed) {
        // Null when onCreate returned before binding the views.
        if (registrationIndicator != null) {
            registrationIndicator.setImageResource(failed ? R.drawable.ic_registration_failed : R.drawable.ic_registration_ok);
        }
    }

    public void showSnackbar(int duration, String text) {
        // Anchored on the nav host, so the snackbar belongs to the screen area.
        Snackbar.make(findViewById(R.id.nav_host_fragment), text, duration).show();
    }

    /**
     * A dialog with the given text and two buttons; the caller sets the buttons' actions and shows it.
     */
    public Dialog displayDialog(String text) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.linphone_dialog);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the dialog layout's own shape show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ((TextView) dialog.findViewById(R.id.dialog_message)).setText(text);
        return dialog;
    }

    /**
     * The server refused the token's scope: once asked, the user signs in again, after which the
     * requests kept in VolleyUtility.pendingRequests can be sent.
     */
    public void handleInvalidScope() {
        // Checked and set on the calling thread; the dialog cannot be cancelled, so the flag stays
        // set until its OK is pressed.
        if (invalidScopeShown) {
            return;
        }
        invalidScopeShown = true;
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setMessage(R.string.shell_invalid_scope)
                .setCancelable(false)
                .setPositiveButton(R.string.shell_ok, (dialog, which) -> {
                    invalidScopeShown = false;
                    VolleyUtility.kickToLogin(this);
                })
                .show());
    }

    /**
     * The drawer's Sign out: the device's push registration is removed on the server, then the
     * session and its saved tokens are cleared and the login screen opens.
     */
    public void logout() {
        closeDrawer();
        // The push removal runs on the shared executor, off the UI thread; kickToLogin is queued
        // to the UI thread only after that task's run returns normally.
        executor.submit(() -> {
            new EventDispatchTask(6, this).run();
            runOnUiThread(() -> VolleyUtility.kickToLogin(this));
        });
    }

    public void onNetworkLost() {
        // Only marks state, socketSubscribed false and a reconnect pending; this class does not
        // reconnect here.
        socketSubscribed = false;
        pendingReconnect = true;
    }

    public void reloadAvatars() {
        ImageView avatar = findViewById(R.id.civ_avatar);
        UserSession session = UserSession.instance;
        // No avatar view in the layout, or no session, leaves the image untouched.
        if (avatar == null || session == null) {
            return;
        }
        String url = session.getAvatarUrl();
        // The picture loads only with a non-empty URL and gravitar.enable on in the default
        // preferences, where it defaults to true; otherwise the placeholder shows.
        if (url != null && !url.isEmpty() && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("gravitar.enable", true)) {
            Glide.with(this).load(url).into(avatar);
        } else {
            avatar.setImageResource(R.drawable.ic_avatar);
        }
    }

    // The permission prompts run once, in order: contacts, gravatar, bluetooth, notifications
    private void startPermissionFlow() {
        // Re-entered after each answer, e.g. from onRequestPermissionsResult; each step is passed
        // once its flag is saved, so the flow resumes at the first pending prompt until
        // finishPermissionFlow marks it done.
        if (CallIdMapper.getBoolean(preferences, "permission_flow_done", false)) {
            return;
        }
        // The step runs only while the key is absent, and the key is written before the dialog
        // shows, so the contacts prompt comes at most once, answered or not.
        if (UserSession.shouldShowContacts(this) && !preferences.contains("Phone Contacts Permission")) {
            preferences.edit().putBoolean("Phone Contacts Permission", true).apply();
            new AlertDialog.Builder(this)
                    .setMessage(R.string.shell_contacts_prompt)
                    .setPositiveButton(R.string.shell_allow, new PermissionDialogClickListener(this, 1))
                    .setNegativeButton(R.string.shell_deny, new PermissionDialogClickListener(this, 0))
                    .show();
        } else if (!CallIdMapper.getBoolean(preferences, "Gravitar Permission", false) && UserSession.instance.gravatarEnabled) {
            // The gravatar step needs a stored flag that is not true and a session with gravatar
            // enabled.
            showGravatarPermissionDialog();
        } else if (!CallIdMapper.getBoolean(preferences, "bluetooth_permission_dialog_shown", false) && !BluetoothSupport.hasBluetoothPermission(this)) {
            // Bluetooth and notifications are asked only when their dialog has not been shown and
            // the permission is not held.
            showBluetoothPermissionDialog();
        } else if (!CallIdMapper.getBoolean(preferences, "notifications_dialog_shown", false) && !BluetoothSupport.hasNotificationPermission(this)) {
            showNotificationsPermissionDialog();
        } else {
            // Reached when no step is pending, e.g. contacts key present, gravatar off or flagged,
            // and Bluetooth and notifications held or already asked.
            finishPermissionFlow();
        }
    }

    public void requestPermission(int requestCode, String permission) {
        // An already granted permission makes no request, so no onRequestPermissionsResult call
        // follows for it.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    // The contacts (5) and Bluetooth or notifications (6) answers move the permission prompts on
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5 || requestCode == 6) {
            startPermissionFlow();
        }
    }

    /**
     * Listener kinds come in pairs per prompt, allow taking the odd code and deny the even one
     * below it: contacts 1 and 0, gravatar 3 and 2, Bluetooth 5 and 4, notifications 7 and 6.
     */
    public void showGravatarPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.shell_gravatar_prompt)
                .setPositiveButton(R.string.shell_allow, new PermissionDialogClickListener(this, 3))
                .setNegativeButton(R.string.shell_deny, new PermissionDialogClickListener(this, 2))
                .show();
    }

    public void showBluetoothPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.shell_bluetooth_prompt)
                .setPositiveButton(R.string.shell_allow, new PermissionDialogClickListener(this, 5))
                .setNegativeButton(R.string.shell_deny, new PermissionDialogClickListener(this, 4))
                .show();
    }

    public void showNotificationsPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.shell_notifications_prompt)
                .setPositiveButton(R.string.shell_allow, new PermissionDialogClickListener(this, 7))
                .setNegativeButton(R.string.shell_deny, new PermissionDialogClickListener(this, 6))
                .show();
    }

    public void finishPermissionFlow() {
        // apply writes to disk in the background, but the in-memory value is visible at once, so
        // the next startPermissionFlow call returns immediately.
        preferences.edit().putBoolean("permission_flow_done", true).apply();
    }

    public void showGdprNotice() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.shell_gdpr_notice)
                .setPositiveButton(R.string.shell_ok, null)
                .show();
    }

    // The server socket: events reach SocketEventListener, subscriptions are sent on connect
    private void connectSocket() {
        UserSession session = UserSession.instance;
        // Without an API base URL no socket is made and socket stays null, which onDestroy checks.
        if (session == null || session.apiBaseUrl == null || session.apiBaseUrl.isEmpty()) {
            return;
        }
        try {
            socket = ServerSockets.createSocket();
            // The loop index becomes the listener's type code, e.g. index 2 binds
            // Socket.EVENT_CONNECT to code 2; inserting an event shifts every later code.
            for (int i = 0; i < SOCKET_EVENTS.length; i++) {
                socket.on(SOCKET_EVENTS[i], new SocketEventListener(this, i));
            }
            socket.connect();
        } catch (Exception e) {
            // A failure is only logged, and onCreate goes on without a connected socket.
            Log.e(TAG, "Socket not started: " + e.getMessage());
        }
    }

    public static void notifyNewVoicemail(LinphoneActivity activity, String from, long time) {
        // DateFormat.format accepts the milliseconds as a Number and gives the time of day in the
        // device's short style.
        String when = DateFormat.getTimeInstance(DateFormat.SHORT).format(time);
        // Posted so the snackbar is made on the UI thread, whatever thread calls this.
        activity.runOnUiThread(() -> activity.showSnackbar(Snackbar.LENGTH_LONG, activity.getString(R.string.shell_new_voicemail_from, from, when)));
    }

    /**
     * Called for every chat message from the socket; one outside the open conversation is announced.
     */
    public static void handleSocketMessage(LinphoneActivity activity, JSONObject json) {
        String sessionId = json.optString("session_id");
        // The own address is user@domain, e.g. subscriber 1001 on domain d gives 1001@d; messages
        // from it are not announced.
        String own = UserSession.getSubscriberUser() + "@" + UserSession.getDomain();
        // optString gives an empty string for a missing session_id, and a null activeSessionId
        // never matches.
        if (own.equals(json.optString("from_uid")) || sessionId.equals(activeSessionId)) {
            return;
        }
        // from_num when present, otherwise from_uid.
        String from = json.optString("from_num", json.optString("from_uid"));
        activity.runOnUiThread(() -> activity.showSnackbar(Snackbar.LENGTH_SHORT, activity.getString(R.string.shell_new_message_from, from)));
    }

    /**
     * A picture or video message goes to the open conversation, which loads its media.
     */
    public static void handleMediaMessage(LinphoneActivity activity, ConversationMessage message) {
        if (message == null) {
            return;
        }
        // Without an open conversation screen the message goes nowhere, yet pendingMessage is
        // cleared all the same.
        if (ChatAndSMSDetailsFragment.instance != null) {
            ChatAndSMSDetailsFragment.instance.onMessageReceived(message);
        }
        activity.pendingMessage = null;
    }

    public static void updatePresenceState(LinphoneActivity activity, String user, String state) {
        activity.runOnUiThread(() -> {
            // Copy, change, then set a new map: setValue needs the UI thread and notifies
            // observers with a fresh object; getValue is not null since the map starts empty.
            HashMap<String, String> states = new HashMap<>(activity.presence.getValue());
            states.put(user, state);
            activity.presence.setValue(states);
        });
    }

    public static void setContactAvailable(LinphoneActivity activity, String id, Boolean blocked) {
        activity.runOnUiThread(() -> {
            HashMap<String, Boolean> availability = new HashMap<>(activity.contactAvailability.getValue());
            // Stores the inverse of blocked: TRUE stores false, while false or null store true.
            availability.put(id, !Boolean.TRUE.equals(blocked));
            activity.contactAvailability.setValue(availability);
        });
    }

    /**
     * The agent's availability in one queue changed on the server.
     */
    public static void updateAgentStatusInQueue(LinphoneActivity activity, JSONObject update) {
        MyQueuesHelper queues = MyQueuesHelper.instance;
        if (queues != null && update.has("huntgroup_name")) {
            // Only an update with huntgroup_name is applied; an entry_status other than available,
            // in any letter case, or a missing one marks the agent not available in that queue.
            queues.changeUserStatusInQueue(update.optString("huntgroup_name"), "available".equalsIgnoreCase(update.optString("entry_status")), false);
        }
    }

    public static void updateAgentStats(LinphoneActivity activity, JSONObject update) {
        // postValue may be called from any thread; several posts before the UI thread runs deliver
        // only the last.
        activity.agentStats.postValue(update);
    }

    public static void updateAgentStatusMessage(LinphoneActivity activity, JSONObject update) {
        // A missing message key keeps the previous statusText, which the call banner shares.
        statusText = update.optString("message", statusText);
        MyQueuesHelper queues = MyQueuesHelper.instance;
        // Posted, so any thread may call this; the raw cast rests on the instanceof check.
        if (queues != null && queues.statusLiveData instanceof MutableLiveData) {
            ((MutableLiveData) queues.statusLiveData).postValue(statusText);
        }
    }
}
