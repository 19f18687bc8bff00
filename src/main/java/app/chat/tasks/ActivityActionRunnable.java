/*
 * Runs one of several chat, meeting, idle and call-recording actions chosen by an integer mode.
 * The target is cast to whatever type that mode expects, and enabled carries the on/off choice.
 * Modes 0 and 1 post a mute update for a message session, and mode 2 hands the flag to a meeting
 * screen. Mode 3 handles the app going idle. The default mode toggles recording for the user's
 * calls on the server, then posts a mode-4 instance, with itself as target, to the call screen's
 * UI thread to update the recording button.
 */
package app.chat.tasks;

import app.activity.listeners.InactivityMonitor;
import app.activity.listeners.CallManager;
import app.callhistory.UserSession;
import app.call.listeners.StackTraceCompressor;
import app.logging.AppUtils;
import text.TextJoiner;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.api.ApiClient;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.AccountParams;

import android.view.View;

public final class ActivityActionRunnable implements Runnable {

    /**
     * Holds whatever object the mode needs. A wrong type fails with ClassCastException, which
     * modes 0 and 1 catch and the other modes do not.
     */
    public final Object target;
    public int mode;
    public boolean enabled;

    public ActivityActionRunnable(int mode, Object target, boolean enabled) {
        this.mode = mode;
        this.target = target;
        this.enabled = enabled;
    }

    // The int argument is not used
    public ActivityActionRunnable(InactivityMonitor monitor, int unused) {
        this(monitor);
    }

    /**
     * Fixes mode 3 and leaves enabled at its default false, so run takes the idle-check branch.
     */
    public ActivityActionRunnable(InactivityMonitor monitor) {
        this.mode = 3;
        this.target = monitor;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                String queryString;

                // true sends muted=no and false sends muted=yes. The session id is read from a
                // static field of the bubble activity when run executes, not when this object is
                // built.
                if (enabled)
                    queryString = TextJoiner.join(new StringBuilder("object=messagesession&action=update&domain=").append(UserSession.getDomain()).append("&user=").append(UserSession.getSubscriberUser()).append("&session_id="), ChatAndSmsDetailsBubbleActivity.sessionId, "&muted=no");
                else
                    queryString = TextJoiner.join(new StringBuilder("object=messagesession&action=update&domain=").append(UserSession.getDomain()).append("&user=").append(UserSession.getSubscriberUser()).append("&session_id="), ChatAndSmsDetailsBubbleActivity.sessionId, "&muted=yes");
                try {
                    // Any failure, including the cast of target, is caught and printed, so a
                    // failed update leaves no other trace.
                    StackTraceCompressor compressor = new StackTraceCompressor(-1, 4);
                    ChatAndSmsDetailsBubbleActivity activity = (ChatAndSmsDetailsBubbleActivity) target;
                    String postResult = ApiClient.requestWithParams(UserSession.instance.apiBaseUrl, queryString, compressor, 12000, 40000, true, VolleyUtility.getUserAgent(activity));
                    if (postResult != null) {
                        AppUtils.logDebugDetail("Notification return value", postResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 1: {
                String queryString;

                // Same request as mode 0, but the session id is the fragment's static chatId and
                // the user agent comes from the fragment's context, which is null once the
                // fragment is detached.
                if (enabled)
                    queryString = TextJoiner.join(new StringBuilder("object=messagesession&action=update&domain=").append(UserSession.getDomain()).append("&user=").append(UserSession.getSubscriberUser()).append("&session_id="), ChatAndSMSDetailsFragment.chatId, "&muted=no");
                else
                    queryString = TextJoiner.join(new StringBuilder("object=messagesession&action=update&domain=").append(UserSession.getDomain()).append("&user=").append(UserSession.getSubscriberUser()).append("&session_id="), ChatAndSMSDetailsFragment.chatId, "&muted=yes");
                try {
                    StackTraceCompressor compressor = new StackTraceCompressor(-1, 4);
                    ChatAndSMSDetailsFragment fragment = (ChatAndSMSDetailsFragment) target;
                    String postResult = ApiClient.requestWithParams(UserSession.instance.apiBaseUrl, queryString, compressor, 12000, 40000, true, VolleyUtility.getUserAgent(fragment.getContext()));
                    if (postResult != null) {
                        AppUtils.logDebugDetail("Notification return value", postResult);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 2: {
                MeetingActivity activity = (MeetingActivity) target;
                activity.handleAction(enabled);
            }
            break;
            case 3: {
                InactivityMonitor monitor = ((InactivityMonitor) target);
                // Locking on the monitor's service keeps this check-and-clear of active and
                // activeCount from interleaving with any other code that locks the same object.
                synchronized (monitor.service) {
                    if (!enabled) {
                        AppUtils.logDebugDetail("InactivityChecker", "InactivityChecker Running, Not Canceled");
                        // Acts only when the monitor is still marked active and no activities are
                        // running. Because active is set false below, later runs skip this block
                        // until something sets it true again.
                        if (monitor.activeCount == 0 && monitor.active) {
                            FirebaseCrashlytics.getInstance().log("InactivityChecker No Running activities, mActive!");
                            AppUtils.logDebugDetail("InactivityChecker", "No Running activities, mActive!");

                            monitor.active = false;

                            LinphoneService.setInBackground();

                            // Registration is turned off only when a core exists, no calls are in
                            // progress, a default account is set and registration is currently on.
                            // The account params are edited on a clone and written back with
                            // setParams.
                            if (CallManager.getCore() != null && CallManager.getInstance().core.getCalls().length == 0) {
                                if (CallManager.getInstance().core.getDefaultAccount() != null) {
                                    AccountParams params = CallManager.getInstance().core.getDefaultAccount().getParams().clone();
                                    if (params.isRegisterEnabled()) {
                                        params.setRegisterEnabled(false);
                                        CallManager.getInstance().core.getDefaultAccount().setParams(params);
                                    }
                                }
                            }
                        }
                    }
                    // Runs on every pass, idle or not, and still inside the lock.
                    InactivityMonitor.reset();
                }
            }
            break;
            case 4: {
                // Here target is the default-mode instance that posted this one, and that
                // instance's own target is the CallActivity.
                ActivityActionRunnable self = ((ActivityActionRunnable) target);
                // The recording dialog is dismissed only while the activity is not finishing.
                if (((CallActivity) self.target).recordingDialog != null && !((CallActivity) self.target).isFinishing()) {
                    ((CallActivity) self.target).recordingDialog.dismiss();
                }
                // enabled here is the flag from the default mode: false when the call list was
                // fetched and true when the fetch returned null. With false, the record button is
                // shown or hidden by CallActivity.recordingEnabled. With true, the
                // enabled_call_recording warning is shown.
                if (!enabled) {
                    if (!CallActivity.recordingEnabled) {
                        ((CallActivity) self.target).findViewById(R.id.record).setVisibility(View.INVISIBLE);
                    } else {
                        ((CallActivity) self.target).findViewById(R.id.record).setVisibility(View.VISIBLE);
                    }
                } else {
                    ((CallActivity) self.target).showWarning(((CallActivity) self.target).getString(R.string.enabled_call_recording));
                }
            }
            break;
            default:

                String username = UserSession.getSubscriberUser();
                String domain = UserSession.getDomain();
                // The address adds a literal "m" after the user name, so user "100" gives
                // "sip:100m@" followed by the domain.
                String aor = "sip:" + username + "m@" + domain;
                JSONArray callsResult = ApiClient.fetchJsonArray("call", "read", "user=" + username + "&domain=" + domain + "&aor=" + aor, VolleyUtility.getUserAgent(((CallActivity) target)), true);
                boolean flag = true;
                if (callsResult != null) {
                    flag = false;
                    try {
                        // Each returned call gets a record_on or record_off request for its
                        // orig_callid, chosen by enabled. A JSONException ends the loop and leaves
                        // later calls untouched.
                        for (int c = 0; c < callsResult.length(); c++) {
                            JSONObject json = callsResult.getJSONObject(c);
                            String action;
                            if (enabled) {
                                action = "record_on";
                            } else {
                                action = "record_off";
                            }
                            String orig_callid = json.getString("orig_callid");
                            String vars = "uid=" + username + "@" + domain + "&callid=" + orig_callid;
                            ApiClient.fetchJsonArray("call", action, vars, VolleyUtility.getUserAgent(((CallActivity) target)), true);
                            AppUtils.logDebugDetail("CallActivity", action + " " + orig_callid + " " + vars);
                            AppUtils.logDebugDetail("CallActivity", json.toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The result is handed to mode 4 on the UI thread because that mode changes views.
                boolean finalFlag = flag;
                ((CallActivity) target).runOnUiThread(new ActivityActionRunnable(4, this, finalFlag));
            }

    }

}
