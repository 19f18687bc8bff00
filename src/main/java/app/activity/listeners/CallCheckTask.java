/*
 * Timer task that, while the manager's core has at least one call, refreshes the call it was built
 * with and then redraws the current activity's call views and call banner. The core is read from
 * the manager on every run, so a run does nothing once the core is null or the call count is zero.
 */
package app.activity.listeners;

import java.util.TimerTask;

import org.linphone.LinphoneActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;

public final class CallCheckTask extends TimerTask {
    public final Call call;
    public final CallManager manager;

    public CallCheckTask(CallManager callManager, Call call2) {
        this.manager = callManager;
        this.call = call2;
    }

    public final void run() {
        Core core = this.manager.core;
        if (core != null && core.getCallsNb() > 0) {
            // The static refreshCall gets the call captured at construction, whichever other calls
            // the core holds.
            CallManager.refreshCall(this.call);
            // The activity from getActivity() is checked for null before refreshCallViews(). The updateCallBanner call
            // additionally needs the static LinphoneActivity.instance to be set.
            if (CallManager.getActivity() != null) {
                CallManager.getActivity().refreshCallViews();
                LinphoneActivity linphoneActivity = LinphoneActivity.instance;
                if (linphoneActivity == null) {
                    linphoneActivity = null;
                }
                if (linphoneActivity != null) {
                    LinphoneActivity linphoneActivity2 = LinphoneActivity.instance;
                    (linphoneActivity2 != null ? linphoneActivity2 : null).updateCallBanner();
                }
            }
        }
    }
}
