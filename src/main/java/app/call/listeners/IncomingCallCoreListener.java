/*
 * Watches core call events while the incoming-call screen is open and decides when that screen
 * should go away. It ends the screen when its own incoming call ends or is released, removing the
 * matching telephony connection first. It also ends the screen when the core holds no calls.
 * Otherwise the screen stays only while some call is still in an incoming state, and it is closed
 * with a false argument when none is.
 */
package app.call.listeners;

import app.activity.listeners.CallManager;
import app.callhistory.Contact;
import app.logging.AppUtils;

import com.microsoft.graph.models.a_2;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

public final class IncomingCallCoreListener extends CoreListenerStub {
    public final CallIncomingActivity activity;

    public IncomingCallCoreListener(CallIncomingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged(Core core, Call call, Call.State state, String pMessage) {
        CallIncomingActivity activity = this.activity;
        if (call != null) {
            a_2.v(new StringBuilder("Call address: ").append(Contact.extractUser(call.getRemoteAddress().asStringUriOnly())).append(", State: ").append(state).append(", Message: "), pMessage, "onCallStateChanged CallIncomingActivity");
        }
        // Only the call this screen shows is matched, by reference; End or Released for any other
        // call is handled by the checks below.
        if (call == activity.incomingCall && (Call.State.End == state || Call.State.Released == state)) {
            String callId = call.getCallLog().getCallId();
            String callRefKey = Contact.extractUser(call.getRemoteAddress().asStringUriOnly());
            MyConnectionService.registry.getClass();
            // The connection is found by call id plus the user part of the remote address, the
            // same pair used to remove it.
            MyConnection connection = MyConnectionList.findConnection(callId, callRefKey);
            if (connection != null) {
                AppUtils.logDebugDetail("Telephony", "Call rejected");
                connection.selfDestroy();
                MyConnectionList.removeConnection(call.getCallLog().getCallId(), Contact.extractUser(call.getRemoteAddress().asStringUriOnly()));
            }
            AppUtils.logDebugDetail("CallIncomingActivity", "Call ended or was released, finishing...");
            activity.cleanUpResources2(true);
        }
        // This check does not exclude the one above: when the screen's own call ends and it was
        // the last call, cleanUpResources2(true) runs twice for one event.
        if (CallManager.getCore() != null && CallManager.getInstance().core.getCallsNb() == 0) {
            AppUtils.logDebugDetail("CallIncomingActivity", "No active calls on the core, finishing...");
            activity.cleanUpResources2(true);
            return;
        }
        if (CallManager.getCore() != null) {
            // Scans for any call still ringing, meaning IncomingReceived or IncomingEarlyMedia.
            // For example, calls [A StreamsRunning, B IncomingReceived] stop at B and keep the
            // screen open.
            boolean incomingCallExists = false;
            if (CallManager.getInstance().core.getCallsNb() != 0) {
                Call[] calls = CallManager.getInstance().core.getCalls();
                int length = calls.length;
                int i = 0;
                while (true) {
                    if (i < length) {
                        Call next = calls[i];
                        if (next.getState() != Call.State.IncomingEarlyMedia && next.getState() != Call.State.IncomingReceived) {
                            i++;
                        } else {
                            incomingCallExists = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            // Unlike the two cases above, this path passes false to cleanUpResources2.
            if (!incomingCallExists) {
                AppUtils.logDebugDetail("CallIncomingActivity", "No incoming calls, finishing...");
                activity.cleanUpResources2(false);
            }
        }
    }
}
