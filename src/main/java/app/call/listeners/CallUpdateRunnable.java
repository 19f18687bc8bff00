package app.call.listeners;

import androidx.core.app.NotificationManagerCompat;

import app.util.CallIdMapper;

import app.crypto.keys.StringBuilders;

import android.content.Intent;
import android.telecom.Connection;
import android.util.Log;
import android.view.View;

import app.activity.listeners.CallManager;
import app.adapters.ContactListAdapter;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.domain.DomainManager;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;
import com.lanralin.snapmobileandroid.utilities.services.NetworkChangeReceiver;

import callservice.ServiceManager;

import java.util.Iterator;

import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;

public final class CallUpdateRunnable implements Runnable {
    public final int action;
    public final CallActivity activity;

    public CallUpdateRunnable(CallActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Action 0 resets the call controls, 1 loads contacts, 2 toggles the empty view x, 3 sets
        // up the call screen, and any other value is the 5 s liveness check.
        int i = this.action;
        CallActivity callActivity = this.activity;
        switch (i) {
            case 0:
                CallActivity current = CallActivity.p1;
                callActivity.G();
                callActivity.O.setEnabled(true);
                callActivity.G_3.setVisibility(4);
                callActivity.F_3.setVisibility(4);
                callActivity.P.setVisibility(4);
                callActivity.S.setVisibility(4);
                callActivity.B(false);
                callActivity.Q.setSelected(false);
                return;
            case 1:
                ContactUtility.loadDeviceContacts(callActivity);
                return;
            case 2:
                if (callActivity.x == null) {
                    return;
                }
                // Y0 picks which adapter to test, and the mapping differs for residential users,
                // who have only tabs 0 to 2; an unknown tab leaves x unchanged.
                if (!UserSession.instance.isResidential) {
                    int i2 = callActivity.Y0;
                    if (i2 == 0) {
                        ContactListAdapter contactListAdapter = callActivity.Q0;
                        if (contactListAdapter == null || contactListAdapter.isEmpty()) {
                            callActivity.x.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.x.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i2 == 1) {
                        ContactListAdapter contactListAdapter2 = callActivity.U0;
                        if (contactListAdapter2 == null || contactListAdapter2.isEmpty()) {
                            callActivity.x.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.x.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i2 == 2) {
                        ContactListAdapter contactListAdapter3 = callActivity.S0;
                        if (contactListAdapter3 == null || contactListAdapter3.isEmpty()) {
                            callActivity.x.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.x.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i2 == 3) {
                        ContactListAdapter contactListAdapter4 = callActivity.T0;
                        if (contactListAdapter4 == null || contactListAdapter4.isEmpty()) {
                            callActivity.x.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.x.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i2 != 4) {
                        return;
                    } else {
                        if (callActivity.R0 != null && !callActivity.R0.isEmpty()) {
                            callActivity.x.setVisibility(View.GONE);
                            return;
                        } else {
                            callActivity.x.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } else {
                    int i3 = callActivity.Y0;
                    if (i3 == 0) {
                        ContactListAdapter contactListAdapter5 = callActivity.V0;
                        if (contactListAdapter5 == null || contactListAdapter5.isEmpty()) {
                            callActivity.x.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.x.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i3 == 1) {
                        ContactListAdapter contactListAdapter6 = callActivity.R0;
                        if (contactListAdapter6 == null || contactListAdapter6.isEmpty()) {
                            callActivity.x.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.x.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i3 != 2) {
                        return;
                    } else {
                        if (callActivity.U0 != null && !callActivity.U0.isEmpty()) {
                            callActivity.x.setVisibility(View.GONE);
                            return;
                        } else {
                            callActivity.x.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
            case 3:
                Log.d("CallActivity", "run: CallWaitRunnable started");
                int i_attempts;
                // The residential flag is read from DomainManager only on the first attempt.
                if (callActivity.g == 0) {
                    UserSession.instance.isResidential = DomainManager.getInstance().isResidential(callActivity);
                }

                // If the call isn't found yet, post again to the handler
                Log.d("CallActivity", "run: attempts: " + callActivity.g + " | maxAttempts: " + callActivity.k);
                // Retries every 50 ms until the call is found or g reaches k, so the screen waits
                // at most about k × 50 ms.
                if (!CallActivity.p(callActivity) && (i_attempts = callActivity.g) < callActivity.k) {
                    callActivity.g = i_attempts + 1;
                    Log.d("CallActivity", "run: attempts ++ " + callActivity.g);
                    callActivity.e.postDelayed(callActivity.o1, 50);
                    return;
                }

                // Give up once all attempts are used without finding the call
                if (callActivity.g >= callActivity.k && !CallActivity.p(callActivity)) {
                    AppUtils.logDebugDetail("CallActivity", "Cannot find call after " + callActivity.k + " attempts, finishing...");
                    CallActivity.o(callActivity);
                    return;
                }
                AppUtils.logDebugDetail("CallActivity", "updateUI");

                // Getting current call
                Core core = CallManager.getCore();
                if (core != null) {
                    Log.d("CallActivity", "updateUI: CallSize: " + core.getCalls().length + " | CallsNB: " + core.getCallsNb());
                    for (Call call : CallManager.getInstance().core.getCalls()) {
                        Log.d("CallActivity", "updateUI: CallState: " + call.getState());
                        // If several calls match, the last one in the list becomes I0.
                        if (call.getState() == Call.State.Connected || call.getState() == Call.State.StreamsRunning || call.getState() == Call.State.IncomingReceived) {
                            AppUtils.logDebugDetail("CallActivity", "Call found in updateUi() method with address " + call.getRemoteAddress().asStringUriOnly());
                            callActivity.I0 = call;
                        }
                    }
                }

                //Getting the current connection
                Connection connection = null;
                if (MyConnectionService.hasConnections()) {
                    MyConnectionList.setAudioRouteListener(callActivity.e1);
                }
                if (callActivity.I0 != null) {
                    String callId = callActivity.I0.getCallLog().getCallId();
                    String callerId = StringBuilders.getCallerId(callActivity.I0);
                    connection = MyConnectionList.findConnection(callId, callerId);
                }
                if (connection != null) {
                    AppUtils.logDebugDetail("CallActivity", "Connection found, setting active...");
                    connection.setActive();

                    if (connection.getCallAudioState() != null) {
                        callActivity.e1.onAudioRouteChanged(UserSession.instance.audioRoute);
                    }
                } else {
                    AppUtils.logDebugDetail("CallActivity", "Connection is null, so cannot mark the call as active");
                }

                // Updating audio route state
                int i4 = UserSession.instance.audioRoute;
                // W() runs only when J() holds and the route is -1 or 2; otherwise X() runs for
                // route -1 or 1, and any other route leaves both untouched.
                if (!callActivity.J() || (i4 != -1 && i4 != 2)) {
                    i4 = UserSession.instance.audioRoute;
                    if (i4 == -1 || i4 == 1) {
                        callActivity.X();
                    }
                } else {
                    callActivity.s0 = true;
                    callActivity.W();
                }
                CallActivity.u1 = false;

                if (CallManager.isVideoEnabled()) {
                    callActivity.R();
                    callActivity.r0();
                }
                if (CallManager.getInstance().core.getCallsNb() > 0) {
                    callActivity.p0();
                }
                // Check every 5s whether the call is still alive
                callActivity.c1.postDelayed(new CallUpdateRunnable(callActivity, 4), 5000);

                // Dumping call logs & P-Served headers for support and debugging purposes
                if (callActivity.I0 != null) {
                    AppUtils.logDebugDetail("CallActivity", "Call log: " + callActivity.I0.getCallLog().toStr());
                    AppUtils.logDebugDetail("CallActivity", "P served application: " + callActivity.I0.getToHeader("P-Served-Application"));
                    AppUtils.logDebugDetail("CallActivity", "P served queue: " + callActivity.I0.getToHeader("P-Served-Queue"));
                }

                //Reject pending call notifications if any
                Intent intent = callActivity.getIntent();
                if (intent != null && intent.getExtras() != null) {
                    String action = intent.getExtras().getString("action");
                    String callerid = intent.getExtras().getString("number");
                    String callId = intent.getExtras().getString("callId");
                    com.microsoft.graph.models.a_2.s("Rejecting incoming call notification for call id ", callId, "CallActivity");
                    if (action != null && action.equals("answer")) {
                        Core mCore = CallManager.getCore();
                        Log.d("CallActivity", "answerCallIfNotAnsweredAlready: Called");
                        // The labelled block lets an accepted incoming call skip setting
                        // acceptingCall; a missing core or no incoming call both reach that line.
                        answer:
                        {
                            if (mCore != null) {
                                for (Call mCall : mCore.getCalls()) {
                                    if (mCall.getState() == Call.State.IncomingReceived || mCall.getState() == Call.State.IncomingEarlyMedia) {
                                        Log.d("CallActivity", "answerCallIfNotAnsweredAlready: CallAccept");
                                        CallManager.getInstance().acceptCall(mCall);
                                        ServiceManager.getInstance().setActiveCall(mCall);
                                        break answer;
                                    } else if (mCall.getState() == Call.State.Connected || mCall.getState() == Call.State.StreamsRunning) {
                                        AppUtils.logDebugDetail("CallActivity", "Call found in a answer call if not answered already method with address " + mCall.getRemoteAddress().asStringUriOnly());
                                        callActivity.I0 = mCall;
                                    }
                                }
                            }
                            // No incoming call was accepted here, so remember the pending answer
                            UserSession.instance.acceptingCall = true;
                        }
                    }
                    NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(callActivity);
                    // Cancelled whenever the intent has extras, not only for the answer action;
                    // callId may be null here.
                    notificationHelper.cancel(CallIdMapper.toNotificationId(callId));

                    MyConnection.pendingCallIds.remove(callerid);

                    // Cancel notifications of older pending entries for this call id and remove them
                    for (Iterator<String> iterator = MyConnection.olderPendingCallIds.keySet().iterator(); iterator.hasNext(); ) {
                        String callerIdKey = iterator.next();
                        // Throws if a key maps to null, since equals is called on the stored
                        // value.
                        if (MyConnection.olderPendingCallIds.get(callerIdKey).equals(callId)) {
                            notificationHelper.cancel(CallIdMapper.toNotificationId(callerIdKey));
                            iterator.remove();
                        }
                    }

                    // Cancel notifications of pending entries whose caller matches the current call
                    for (String callerIdKey : MyConnection.pendingCallIds.keySet()) {
                        String pendingCallIdValue = MyConnection.pendingCallIds.get(callerIdKey);
                        if (callActivity.I0 != null && callActivity.I0.getRemoteAddressAsString() != null && Contact.extractUser(callActivity.I0.getRemoteAddress().asStringUriOnly()).contains(callerIdKey)) {
                            notificationHelper.cancel(CallIdMapper.toNotificationId(pendingCallIdValue));
                            MyConnection.olderPendingCallIds.remove(callerIdKey);
                        }
                    }

                    // The resource flag and the conference-bridge address filter decide whether d1
                    // handles the call.
                    if (callActivity.getResources().getBoolean(2131034129)) {
                        if (callActivity.I0 != null && !callActivity.I0.getRemoteAddress().asString().contains(".video.bridge@conference-bridge")) {
                            callActivity.d1.b(callActivity.I0);
                        }
                    }
                }

                return;
            default:
                Core core2 = CallManager.getCore();
                // Ends the screen when no core, no calls or no network, clearing c1 first so no
                // queued check runs after finishing.
                if (core2 == null || core2.getCallsNb() == 0 || !NetworkChangeReceiver.isConnected) {
                    AppUtils.logDebugDetail("CallActivity", "Ending activity from call handler");
                    callActivity.c1.removeCallbacksAndMessages(null);
                    CallActivity.o(callActivity);
                    return;
                }
                // Reposts itself, so one instance keeps checking every 5 s until the call ends.
                callActivity.c1.postDelayed(this, 5000);
                return;
        }

    }
}
