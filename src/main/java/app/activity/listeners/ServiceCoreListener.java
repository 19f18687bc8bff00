/*
 * Core listener held by a LinphoneService that logs call state changes and, once the core has no
 * calls left, cancels the notification kept in the service's CallCleanup. Registration changes are
 * logged twice, update the activity's registration indicator when an activity is instantiated, and
 * set the static LinphoneService.registered flag. Global state changes get no handling.
 */
package app.activity.listeners;

import android.util.Log;

import app.callhistory.Contact;
import app.logging.AppUtils;

import notification.CallCleanup;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.GlobalState;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;

public final class ServiceCoreListener extends CoreListenerStub {
    public final LinphoneService service;

    public ServiceCoreListener(LinphoneService linphoneService) {
        this.service = linphoneService;
    }

    public final void onCallStateChanged(Core core, Call call, Call.State state, String str) {
        // The call may be null; then only the log line is skipped and the no-calls check below
        // still runs.
        if (call != null) {
            // Only the value extracted by Contact.extractUser, not the whole URI, goes into the
            // log line.
            String asStringUriOnly = call.getRemoteAddress().asStringUriOnly();
            AppUtils.logDebugDetail("onCallStateChanged LinphoneService", "Call address: " + Contact.extractUser(asStringUriOnly) + ", State: " + state + ", Message: " + str + ", Status: " + call.getCallLog().getStatus());
        }
        if (core.getCallsNb() == 0) {
            // No calls left: cancel the stored notification, if any
            CallCleanup callCleanup = this.service.callCleanup;
            // The check, cancel and reset of notificationId run under the CallCleanup monitor, so
            // code that also synchronizes on that object sees them as one step.
            synchronized (callCleanup) {
                int i = callCleanup.notificationId;
                // Zero means no notification is stored; resetting to 0 after cancel keeps a later
                // zero-calls event from cancelling the same id again.
                if (i != 0) {
                    callCleanup.notificationManager.cancel(i);
                    callCleanup.notificationId = 0;
                }
            }
        }
    }

    public final void onGlobalStateChanged(Core core, GlobalState globalState, String str) {
    }

    public final void onRegistrationStateChanged(Core core, ProxyConfig proxyConfig, RegistrationState registrationState, String str) {
        // The same change goes to Logcat under the LinphoneService tag and through
        // AppUtils.logDebug.
        Log.d("LinphoneService", "LinphoneService : onRegistrationStateChanged: state : " + registrationState + " smessage :" + str);
        AppUtils.logDebug("[Manager] New registration state [" + registrationState + "], message: " + str);
        boolean z = true;
        // Only Ok, Failed and None change the activity: Ok calls updateRegistrationIndicator(false), Failed or None call
        // updateRegistrationIndicator(true). Other states leave it as it is.
        if (LinphoneActivity.isInstantiated()) {
            RegistrationState registrationState2 = RegistrationState.Ok;
            LinphoneActivity linphoneActivity = null;
            if (registrationState == registrationState2) {
                LinphoneActivity linphoneActivity2 = LinphoneActivity.instance;
                if (linphoneActivity2 != null) {
                    linphoneActivity = linphoneActivity2;
                }
                linphoneActivity.updateRegistrationIndicator(false);
            } else if (registrationState == RegistrationState.Failed || registrationState == RegistrationState.None) {
                LinphoneActivity linphoneActivity3 = LinphoneActivity.instance;
                if (linphoneActivity3 != null) {
                    linphoneActivity = linphoneActivity3;
                }
                linphoneActivity.updateRegistrationIndicator(true);
            }
        }
        // LinphoneService.registered becomes true only for Ok or Progress and false for every other state.
        // It is set whether or not X() returned true.
        if (registrationState != RegistrationState.Ok && registrationState != RegistrationState.Progress) {
            z = false;
        }
        // registered is static, so one value serves all service instances; for example Progress
        // gives true and Cleared gives false.
        LinphoneService.registered = z;
    }
}
