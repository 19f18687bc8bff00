package server;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.activity.listeners.CallManager;
import app.api.ApiClient;
import app.util.CallIdMapper;
import app.util.FakeAndroidKeyStore;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import org.linphone.LinphoneLauncherActivity;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test and start helper: does what a phone does for the app under Robolectric (runs the services
 * and opens the activities that the app starts, reuses a running singleTask or singleTop one and
 * destroys those that finish, with an in-memory key store), joins the SIP stand-in to the server
 * stand-in as the PBX does (an ended call becomes a call record), and puts the device in the state
 * a granted licence leaves it in, against the server stand-in.
 */
public final class Phone {
    /**
     * Started in the constructor and stopped in close().
     */
    public final NsApiServer server;
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity in front. destroyFinished() and toFront() move it; it keeps the last one when
     * all are destroyed.
     */
    public Activity current;
    /** The activities the app started that are none of its own (a chooser, the browser), in order. */
    public final List<Intent> elsewhere = new ArrayList<>();
    /**
     * Every activity opened and not yet destroyed, oldest first; the last one is in front.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    /**
     * Set only by licensed(). close() removes it from the shared queue, and signedIn() uses it to
     * tell whether the licence is set up.
     */
    private RequestQueue.RequestEventListener licence;
    /**
     * The core the PBX listener is on, so a new core gets the listener once.
     */
    private Core recorded;
    // What the PBX records of a call that ended: an answered one talked for its duration until now
    private final CoreListenerStub pbx = new CoreListenerStub() {
        @Override
        public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
            if (state == Call.State.End) {
                CallLog log = call.getCallLog();
                // getDuration() is in seconds. A 12 s call ending now is taken as answered 12000
                // ms ago; a call that was not answered gets 0.
                long answered = log.getStatus() == Call.Status.Success ? System.currentTimeMillis() - call.getDuration() * 1000L : 0;
                // getStartDate() is in seconds, so it is multiplied by 1000 for milliseconds.
                ContactsActions.recordCall(server, log.getFromAddress().getUsername(), log.getToAddress().getUsername(),
                        log.getDir() == Call.Dir.Outgoing, log.getStartDate() * 1000, answered, call.getDuration());
            }
        }
    };

    public Phone() throws Exception {
        server = NsApiServer.start();
        // Installed before any activity can ask for keys; close() uninstalls it.
        FakeAndroidKeyStore.install();
        // The app's content providers start with its process, as on a phone (among them the one
        // that starts the process lifecycle MyApp follows).
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
            // Each provider is created with its ProviderInfo, so it sees its authority and
            // metadata.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        // The licence request goes to the portal's stand-in on this machine.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("host_config_url", server.url("/mlp/servers/read")).commit();
    }

    /** The state a device holds once the portal granted its licence: the client and the server it named. */
    public Phone licensed() {
        JsonObject client = server.data.getAsJsonObject("client");
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putBoolean("accepted_mlp_dialog", true)
                .putString(app.getString(R.string.client_id), Store.text(client, "client_id"))
                .putString(app.getString(R.string.client_secret), Store.text(client, "client_secret"))
                .putString("api_hostname", server.url("/ns-api/")).commit();
        CallIdMapper.getSecurePreferences(app).edit().putString("Unformatted domain", server.host()).commit();
        // The licence requests the app makes from here on get the answer a granting portal gives,
        // handed to the app's own handler of that answer; none of them is sent.
        if (VolleyUtility.requestQueue == null) {
            VolleyUtility.requestQueue = ApiClient.newRequestQueue(app);
        }
        VolleyUtility.requestQueue.addRequestEventListener(licence = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("/mlp/")) {
                // Taken before the cancel: a cancelled request delivers nothing, so the app's
                // handler is called directly.
                Response.Listener<String> handler = listener(request);
                request.cancel();
                // Posted to the main looper, so the answer arrives later on the main thread, as a
                // response would, not inside the queueing call.
                new Handler(Looper.getMainLooper()).post(() -> handler.onResponse(grant().toString()));
            }
        });
        return this;
    }

    /**
     * The state a finished login leaves on a licensed device: the login name and type (a password
     * login), the provider and the tokens that the stand-in issued for the user, where the app saves them.
     */
    public Phone signedIn(String login) {
        // Keeps a signedIn() after licensed() from adding a second listener.
        if (licence == null) {
            licensed();
        }
        JsonObject tokens = server.tokens.issue(login);
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.username), login).putString("login_type", "password").commit();
        CallIdMapper.getSecurePreferences(app).edit()
                .putString(app.getString(R.string.host_name_key), "ALLEGIANT")
                .putString("accesstoken", Store.text(tokens, "access_token"))
                .putString("refreshtoken", Store.text(tokens, "refresh_token")).commit();
        // Stored in the default preferences, not in the app's named preference file.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("logged_in", true).commit();
        return this;
    }

    /** What a granting portal answers: the client and the ns-api host, here the stand-in's. */
    public JsonObject grant() {
        // Copied so the added fields do not change the server's data.
        JsonObject granted = server.data.getAsJsonObject("client").deepCopy();
        granted.addProperty("ns_api_hostname", server.host());
        granted.addProperty("srv_record", "localhost");
        granted.addProperty("tcp", "yes");
        return NsApiServer.object("server", granted);
    }

    @SuppressWarnings("unchecked")
    private static Response.Listener<String> listener(Request<?> request) {
        try {
            // Reads a private field declared on StringRequest, so only StringRequests can be
            // passed. A missing field becomes an IllegalStateException.
            Field field = StringRequest.class.getDeclaredField("mListener");
            field.setAccessible(true);
            return (Response.Listener<String>) field.get(request);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the app as its launcher icon does, and lets it run. */
    public Phone launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        open(LinphoneLauncherActivity.class, main);
        // Half a second lets the launcher activity start the screen that follows it.
        settle(500);
        return this;
    }

    private void open(Class<? extends Activity> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, and makes it visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        current = controller.get();
    }

    /** The Home button: the app's activities on the screen leave it, and a few seconds pass. */
    public Phone home() {
        for (ActivityController<? extends Activity> controller : opened) {
            // Only resumed activities are paused and stopped; stopped ones stay as they are.
            if (ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get()) == Stage.RESUMED) {
                controller.pause().stop();
            }
        }
        // Three seconds of main-looper time pass, so delayed tasks due within them run.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        return this;
    }

    /** Back to the app from the launcher or the recent apps: the current activity shows again. */
    public Phone reopen() {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == current) {
                // restart() followed by resume() brings a stopped activity back to the front.
                controller.restart().resume();
            }
        }
        return this;
    }

    /** Runs the main looper, started services and started activities for about the given time. */
    public Phone settle(long millis) {
        // Wall-clock time: step() runs at least once, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /** Settles until the condition holds, for at most the given time; returns whether it held. */
    public boolean until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // A condition that holds at once returns true without stepping. The deadline is checked
        // only between steps, so the last step can run past it.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private void step() {
        // Runs what is already posted on the main looper, so services and activities started by
        // those tasks are collected below.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        Intent service;
        // A new service instance is built for each start intent, with flags 0 and start id 1.
        while ((service = shadowApp.getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(type, service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // The PBX's part: each call of the SIP core that ends becomes the user's call record on the server
        if (CallManager.getCore() != null && CallManager.getCore() != recorded) {
            recorded = CallManager.getCore();
            recorded.addListener(pbx);
        }
        // The started activities, oldest first (the instrumentation hands back the latest first)
        List<Intent> started = new ArrayList<>();
        for (Intent next = shadowApp.getNextStartedActivity(); next != null; next = shadowApp.getNextStartedActivity()) {
            // Inserting at the front reverses the order, so activities open in the order they were
            // started.
            started.add(0, next);
        }
        for (Intent next : started) {
            // Intents without a component name none of the app's activities; they are only kept in
            // elsewhere.
            ActivityController<? extends Activity> running = next.getComponent() == null ? null : running(next);
            if (next.getComponent() == null) {
                elsewhere.add(next);
            } else if (running != null) {
                toFront(running, next);
            } else {
                try {
                    open((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // Runs what the newly opened or resumed activities posted, so finish() calls made there
        // are seen below.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        destroyFinished();
        try {
            // A short pause gives other threads time between steps.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The running instance that a started activity reuses, as the system does: a singleTask screen
     * wherever it runs in the task, a singleTop one (or one started with FLAG_ACTIVITY_SINGLE_TOP)
     * when it is in front; null when a new instance opens.
     */
    private ActivityController<? extends Activity> running(Intent next) {
        int launchMode;
        try {
            // An activity the package does not declare is opened as a new instance.
            launchMode = app.getPackageManager().getActivityInfo(next.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        boolean singleTop = (next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        // Searched newest first; only the last one is in front.
        for (int i = opened.size() - 1; i >= 0; i--) {
            Activity activity = opened.get(i).get();
            boolean inFront = i == opened.size() - 1;
            // Finishing activities are never reused.
            if (!activity.isFinishing() && activity.getClass().getName().equals(next.getComponent().getClassName())
                    && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || singleTop && inFront)) {
                return opened.get(i);
            }
        }
        return null;
    }

    /**
     * The running instance gets the new intent and comes to the front: the screens above it in the
     * task finish (a singleTask screen clears them), and a stopped one starts again.
     */
    private void toFront(ActivityController<? extends Activity> controller, Intent intent) {
        // finish() only marks these activities. They leave opened in destroyFinished(), so the
        // sublist does not change while it is iterated.
        for (ActivityController<? extends Activity> above : opened.subList(opened.indexOf(controller) + 1, opened.size())) {
            above.get().finish();
        }
        // The restart comes before the new intent and the resume after it, so onNewIntent arrives
        // between them, as on a device.
        boolean stopped = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get()) == Stage.STOPPED;
        if (stopped) {
            controller.restart();
        }
        controller.newIntent(intent);
        if (stopped) {
            controller.resume();
        }
        current = controller.get();
    }

    /**
     * The system destroys an activity soon after it finishes (pausing and stopping it first where it
     * still runs); the screen under it is then the one in front.
     */
    private void destroyFinished() {
        // Iterates over a copy, since entries are removed from opened.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(opened)) {
            if (controller.get().isFinishing()) {
                Stage stage = ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(controller.get());
                // The activity is walked down from whatever stage it reached: pause, then stop,
                // then destroy.
                if (stage == Stage.RESUMED) {
                    controller.pause();
                }
                if (stage == Stage.RESUMED || stage == Stage.PAUSED || stage == Stage.STARTED) {
                    controller.stop();
                }
                controller.destroy();
                opened.remove(controller);
                // When nothing is left, current keeps the destroyed activity.
                if (!opened.isEmpty()) {
                    current = opened.get(opened.size() - 1).get();
                }
            }
        }
    }

    /** The visible texts of the current screen, one per line. */
    public String screen() {
        StringBuilder texts = new StringBuilder();
        if (current != null) {
            collect(current.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Any input type with this variation bit set is masked, visible-password fields
            // included. The mask does not show the length.
            boolean secret = (((TextView) view).getInputType() & android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
            texts.append(secret ? "********" : ((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The visible text view under this view that shows exactly this text. */
    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The first match in depth-first order is returned. Hidden branches are not searched.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void close() {
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                // Activities the app already destroyed throw here; they are skipped.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // Already finished by the app.
            }
        }
        if (licence != null) {
            // The queue is static and outlives this Phone, so the listener must be removed.
            VolleyUtility.requestQueue.removeRequestEventListener(licence);
        }
        if (recorded != null) {
            // The core is reached statically and can outlive this Phone, so the listener is
            // removed before the server it records into stops.
            recorded.removeListener(pbx);
        }
        // Stopped after the activities, so they can still reach it while they are destroyed.
        server.stop();
        FakeAndroidKeyStore.uninstall();
    }
}
