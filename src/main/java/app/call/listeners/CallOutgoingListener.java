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

/**
 * Core listener that drives the outgoing-call screen from Linphone call state changes and finishes
 * the screen once no calls remain.
 */
public final class CallOutgoingListener extends CoreListenerStub {
    public final CallOutgoingActivity activity;

    public CallOutgoingListener(CallOutgoingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        CallOutgoingActivity callOutgoingActivity = this.activity;
        if (call != null) {
            com.microsoft.graph.models.a_2.v(new StringBuilder("Call address: ")
                    .append(Contact.extractUser(call.getRemoteAddress().asStringUriOnly())).append(", State: ").append(state)
                    .append(", Message: "), message, "onCallStateChanged CallOutgoingActivity");
        }
        Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:I");
        // Failures in the state handling are logged and swallowed, so the call-count check below
        // still runs.
        try {
            // Only Connected is matched against the activity's own call. Error and End are handled
            // for whichever call raised them, yet the connection lookup always uses the activity's
            // call.
            if (call == callOutgoingActivity.t && Call.State.Connected == state) {
                callOutgoingActivity.t();
                Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:II");
                // Returning here skips the call-count check, so reaching Connected never finishes
                // the screen.
                return;
            } else if (state == Call.State.Error) {
                Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:III");
                // The registry entry is keyed by call id plus the user part of the remote address.
                // It is destroyed first and then removed from the registry.
                MyConnectionList connectionList = MyConnectionService.registry;
                String callId = callOutgoingActivity.r().getCallId();
                String extractUser = Contact.extractUser(callOutgoingActivity.t.getRemoteAddress().asStringUriOnly());
                connectionList.getClass();
                MyConnection findConnection = MyConnectionList.findConnection(callId, extractUser);
                if (findConnection != null) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:IV");
                    findConnection.selfDestroy();
                    MyConnectionList.removeConnection(callOutgoingActivity.r().getCallId(), Contact.extractUser(callOutgoingActivity.t.getRemoteAddress().asStringUriOnly()));
                }
                // Declined and Busy show their message and call q() only. NotFound, NotAcceptable
                // and the generic case also call o().
                if (call.getErrorInfo().getReason() == Reason.Declined) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:V");
                    CallOutgoingActivity.m(callOutgoingActivity, callOutgoingActivity.getString(2131952064));
                    callOutgoingActivity.q();
                } else if (call.getErrorInfo().getReason() == Reason.NotFound) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:VI");
                    CallOutgoingActivity.m(callOutgoingActivity, callOutgoingActivity.getString(2131952078));
                    callOutgoingActivity.q();
                    CallOutgoingActivity.o(callOutgoingActivity);
                } else if (call.getErrorInfo().getReason() == Reason.NotAcceptable) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:VII");
                    CallOutgoingActivity.m(callOutgoingActivity, callOutgoingActivity.getString(2131952066));
                    callOutgoingActivity.q();
                    CallOutgoingActivity.o(callOutgoingActivity);
                } else if (call.getErrorInfo().getReason() == Reason.Busy) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:VIII");
                    CallOutgoingActivity.m(callOutgoingActivity, callOutgoingActivity.getString(2131952077));
                    callOutgoingActivity.q();
                } else if (message != null) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:IX");
                    CallOutgoingActivity.m(callOutgoingActivity, callOutgoingActivity.getString(2131952076) + " - " + message);
                    callOutgoingActivity.q();
                    CallOutgoingActivity.o(callOutgoingActivity);
                }
            } else if (state == Call.State.End) {
                Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:X");
                MyConnectionList connectionList = MyConnectionService.registry;
                String callId = callOutgoingActivity.r().getCallId();
                String extractUser = Contact.extractUser(callOutgoingActivity.t.getRemoteAddress().asStringUriOnly());
                connectionList.getClass();
                MyConnection findConnection = MyConnectionList.findConnection(callId, extractUser);
                if (findConnection != null) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XI");
                    findConnection.selfDestroy();
                    MyConnectionList.removeConnection(callOutgoingActivity.r().getCallId(), Contact.extractUser(callOutgoingActivity.t.getRemoteAddress().asStringUriOnly()));
                }
                // On End only a decline gets a message. Other endings show nothing here and rely
                // on the check below.
                if (call.getErrorInfo().getReason() == Reason.Declined) {
                    Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XII");
                    CallOutgoingActivity.m(callOutgoingActivity, callOutgoingActivity.getString(2131952064));
                    callOutgoingActivity.q();
                }
            }
        } catch (Exception e) {
            Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XIII" + e.getLocalizedMessage());
            e.printStackTrace();
            Log.d("CallOutgoingActivity", "onCreate: onCallStateChanged: " + e.getMessage());
        }
        // Runs after every state except the early Connected return. Once the core holds no calls,
        // the registry is cleared, the session field is reset to -1, the services are refreshed
        // and the screen is finished.
        if (CallManager.getInstance().core.getCallsNb() == 0) {
            Log.d("CallOutgoingActivity", "CallOutgoingActivity : onCallStateChanged:XIV");
            CallOutgoingActivity activity = CallOutgoingActivity.B;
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
