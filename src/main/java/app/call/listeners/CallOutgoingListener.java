/*
 * Reacts to call state changes that the core reports for the outgoing-call screen. When the
 * activity's own outgoing call connects, it hands over to the active-call screen. On Error or End
 * it tears down the matching entry in MyConnectionService.registry and shows a status that depends
 * on the error reason. Exceptions from these steps are caught and logged. After each event that
 * does not return early, it checks whether the core still holds any calls; if none remain, it
 * clears connections, resets ServiceManager and finishes the activity.
 */
package app.call.listeners;

import android.util.Log;

import app.activity.listeners.CallManager;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import callservice.ServiceManager;

import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import org.linphone.call.CallOutgoingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.Reason;

public final class CallOutgoingListener extends CoreListenerStub {
    /**
     * Screen whose outgoingCall, call log and status helpers every branch uses; the same instance
     * is finished once no calls remain.
     */
    public final CallOutgoingActivity activity;

    public CallOutgoingListener(CallOutgoingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        CallOutgoingActivity callOutgoingActivity = this.activity;
        // The remote address is read only when call is non-null. The Error and End branches
        // dereference call without this check, so a null call reaching them throws inside the try
        // below.
        if (call != null) {
            com.microsoft.graph.models.a_2.v(new StringBuilder("Call address: ")
                    .append(Contact.extractUser(call.getRemoteAddress().asStringUriOnly())).append(", State: ").append(state)
                    .append(", Message: "), message, "onCallStateChanged CallOutgoingActivity");
        }
        Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:I");
        try {
            // This is a reference comparison, so a Connected event for any call other than the
            // activity's outgoingCall falls through. The early return skips the no-calls cleanup
            // at the end of the method.
            if (call == callOutgoingActivity.outgoingCall && Call.State.Connected == state) {
                callOutgoingActivity.goToActiveCall();
                Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:II");
                return;
            } else if (state == Call.State.Error) {
                Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:III");
                // The lookup key is the call log's id plus the user part of outgoingCall's remote
                // address, taken from the activity and not from the call argument.
                MyConnectionList connectionList = MyConnectionService.registry;
                String callId = callOutgoingActivity.getCallLog().getCallId();
                String extractUser = Contact.extractUser(callOutgoingActivity.outgoingCall.getRemoteAddress().asStringUriOnly());
                connectionList.getClass();
                MyConnection findConnection = MyConnectionList.findConnection(callId, extractUser);
                // A null result skips teardown. Otherwise the connection is destroyed first and
                // then removed from the list under the same key.
                if (findConnection != null) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:IV");
                    findConnection.selfDestroy();
                    MyConnectionList.removeConnection(callOutgoingActivity.getCallLog().getCallId(), Contact.extractUser(callOutgoingActivity.outgoingCall.getRemoteAddress().asStringUriOnly()));
                }
                // Declined and Busy show their message and end the call only. NotFound, NotAcceptable
                // and the generic case also beep.
                if (call.getErrorInfo().getReason() == Reason.Declined) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:V");
                    CallOutgoingActivity.displayStatus(callOutgoingActivity, callOutgoingActivity.getString(2131952064));
                    callOutgoingActivity.endCall();
                } else if (call.getErrorInfo().getReason() == Reason.NotFound) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:VI");
                    CallOutgoingActivity.displayStatus(callOutgoingActivity, callOutgoingActivity.getString(2131952078));
                    callOutgoingActivity.endCall();
                    CallOutgoingActivity.playBeep(callOutgoingActivity);
                } else if (call.getErrorInfo().getReason() == Reason.NotAcceptable) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:VII");
                    CallOutgoingActivity.displayStatus(callOutgoingActivity, callOutgoingActivity.getString(2131952066));
                    callOutgoingActivity.endCall();
                    CallOutgoingActivity.playBeep(callOutgoingActivity);
                } else if (call.getErrorInfo().getReason() == Reason.Busy) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:VIII");
                    CallOutgoingActivity.displayStatus(callOutgoingActivity, callOutgoingActivity.getString(2131952077));
                    callOutgoingActivity.endCall();
                } else if (message != null) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:IX");
                    CallOutgoingActivity.displayStatus(callOutgoingActivity, callOutgoingActivity.getString(2131952076) + " - " + message);
                    callOutgoingActivity.endCall();
                    CallOutgoingActivity.playBeep(callOutgoingActivity);
                }
            } else if (state == Call.State.End) {
                Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:X");
                MyConnectionList connectionList = MyConnectionService.registry;
                String callId = callOutgoingActivity.getCallLog().getCallId();
                String extractUser = Contact.extractUser(callOutgoingActivity.outgoingCall.getRemoteAddress().asStringUriOnly());
                connectionList.getClass();
                MyConnection findConnection = MyConnectionList.findConnection(callId, extractUser);
                if (findConnection != null) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XI");
                    findConnection.selfDestroy();
                    MyConnectionList.removeConnection(callOutgoingActivity.getCallLog().getCallId(), Contact.extractUser(callOutgoingActivity.outgoingCall.getRemoteAddress().asStringUriOnly()));
                }
                if (call.getErrorInfo().getReason() == Reason.Declined) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XII");
                    CallOutgoingActivity.displayStatus(callOutgoingActivity, callOutgoingActivity.getString(2131952064));
                    callOutgoingActivity.endCall();
                }
            }
        } catch (Exception e) {
            Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XIII" + e.getLocalizedMessage());
            e.printStackTrace();
            Log.d("CallOutgoingActivity", "onCreate: onCallStateChanged: " + e.getMessage());
        }
        // Runs for every event except a matched Connected one. Zero calls in the core ends the
        // session: connections registered for CallOutgoingActivity are cleared, ServiceManager is
        // reset, unusedIntQ goes back to -1 and the screen is finished.
        if (CallManager.getInstance().core.getCallsNb() == 0) {
            Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XIV");
            CallOutgoingActivity activity = CallOutgoingActivity.instance;
            callOutgoingActivity.getClass();
            MyConnectionService.registry.getClass();
            MyConnectionList.clearConnections(CallOutgoingActivity.class);
            ServiceManager.getInstance().reset();
            UserSession.instance.unusedIntQ = -1;
            ServiceManager.getInstance().reset();
            callOutgoingActivity.finish();
        }
        Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XV");
    }
}
