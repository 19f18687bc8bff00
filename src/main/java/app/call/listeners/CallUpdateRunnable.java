/*
 * Performs the call screen's deferred work on the activity's handlers, one job per action number.
 * The set-up job polls every 50 ms until the core holds the call. It then picks currentCall, finds
 * and activates the matching telecom connection, restores the saved audio route, prepares video
 * and the call list, and schedules the liveness check. It ends by answering a pending incoming
 * call when launched to answer, and by cancelling stale incoming-call notifications. The liveness
 * check re-posts itself every 5 s and closes the activity when the core, its calls or the network
 * are gone.
 */
package app.call.listeners;

import androidx.core.app.NotificationManagerCompat;

import app.util.CallIdMapper;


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
        // Action 0 resets the call controls, 1 loads contacts, 2 toggles the empty view, 3 sets
        // up the call screen, and any other value is the 5 s liveness check.
        int i = this.action;
        CallActivity callActivity = this.activity;
        switch (i) {
            // Returns the screen to an audio-only layout and re-enables the video button while
            // unselecting it.
            case 0:
                CallActivity current = CallActivity.instance;
                callActivity.showAudioCall();
                callActivity.videoButton.setEnabled(true);
                // Visibility 4 is View.INVISIBLE: the camera switch, progress, local preview and
                // remote video are hidden but keep their layout space.
                callActivity.switchCameraButton.setVisibility(4);
                callActivity.videoProgress.setVisibility(4);
                callActivity.localPreview.setVisibility(4);
                callActivity.remoteVideo.setVisibility(4);
                callActivity.showControls(false);
                callActivity.videoButton.setSelected(false);
                return;
            case 1:
                ContactUtility.loadDeviceContacts(callActivity);
                return;
            case 2:
                // Without an empty view there is nothing to toggle, so the tab mapping is skipped.
                if (callActivity.emptyView == null) {
                    return;
                }
                // The selected tab picks which adapter to test, and the mapping differs for residential users,
                // who have only tabs 0 to 2; an unknown tab leaves the empty view unchanged.
                if (!UserSession.instance.isResidential) {
                    // Non-residential tabs are 0 all, 1 company, 2 personal, 3 favourites and 4
                    // queue contacts; a null or empty adapter shows the empty view, otherwise it
                    // is hidden.
                    int i2 = callActivity.selectedTab;
                    if (i2 == 0) {
                        ContactListAdapter contactListAdapter = callActivity.allContactsAdapter;
                        if (contactListAdapter == null || contactListAdapter.isEmpty()) {
                            callActivity.emptyView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.emptyView.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i2 == 1) {
                        ContactListAdapter contactListAdapter2 = callActivity.companyContactsAdapter;
                        if (contactListAdapter2 == null || contactListAdapter2.isEmpty()) {
                            callActivity.emptyView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.emptyView.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i2 == 2) {
                        ContactListAdapter contactListAdapter3 = callActivity.personalContactsAdapter;
                        if (contactListAdapter3 == null || contactListAdapter3.isEmpty()) {
                            callActivity.emptyView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.emptyView.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i2 == 3) {
                        ContactListAdapter contactListAdapter4 = callActivity.favoriteContactsAdapter;
                        if (contactListAdapter4 == null || contactListAdapter4.isEmpty()) {
                            callActivity.emptyView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.emptyView.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i2 != 4) {
                        return;
                    } else {
                        if (callActivity.queueContactsAdapter != null && !callActivity.queueContactsAdapter.isEmpty()) {
                            callActivity.emptyView.setVisibility(View.GONE);
                            return;
                        } else {
                            callActivity.emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                } else {
                    // Residential tabs are 0 residential, 1 queue and 2 company contacts, with the
                    // same null-or-empty rule.
                    int i3 = callActivity.selectedTab;
                    if (i3 == 0) {
                        ContactListAdapter contactListAdapter5 = callActivity.residentialContactsAdapter;
                        if (contactListAdapter5 == null || contactListAdapter5.isEmpty()) {
                            callActivity.emptyView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.emptyView.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i3 == 1) {
                        ContactListAdapter contactListAdapter6 = callActivity.queueContactsAdapter;
                        if (contactListAdapter6 == null || contactListAdapter6.isEmpty()) {
                            callActivity.emptyView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            callActivity.emptyView.setVisibility(View.GONE);
                            return;
                        }
                    } else if (i3 != 2) {
                        return;
                    } else {
                        if (callActivity.companyContactsAdapter != null && !callActivity.companyContactsAdapter.isEmpty()) {
                            callActivity.emptyView.setVisibility(View.GONE);
                            return;
                        } else {
                            callActivity.emptyView.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                }
            case 3:
                Log.d("CallActivity", "run: CallWaitRunnable started");
                int i_attempts;
                // isResidential is refreshed from DomainManager only on the first pass, so retries
                // reuse it and the tab mapping in action 2 reads the same value.
                if (callActivity.attempts == 0) {
                    UserSession.instance.isResidential = DomainManager.getInstance().isResidential(callActivity);
                }

                // If the call isn't found yet, post again to the handler
                Log.d("CallActivity", "run: attempts: " + callActivity.attempts + " | maxAttempts: " + callActivity.maxAttempts);
                // Retries every 50 ms until the call is found or the attempts reach maxAttempts, so the screen waits
                // at most about maxAttempts × 50 ms.
                if (!CallActivity.hasCall(callActivity) && (i_attempts = callActivity.attempts) < callActivity.maxAttempts) {
                    // The counter lives on the activity, so it persists across re-posts and must
                    // start at 0 for the first pass to refresh isResidential.
                    callActivity.attempts = i_attempts + 1;
                    Log.d("CallActivity", "run: attempts ++ " + callActivity.attempts);
                    // The retry goes through the activity's pendingTask on its handler, not
                    // through callHandler.
                    callActivity.handler.postDelayed(callActivity.pendingTask, 50);
                    return;
                }

                // Give up once all attempts are used without finding the call
                if (callActivity.attempts >= callActivity.maxAttempts && !CallActivity.hasCall(callActivity)) {
                    AppUtils.logDebugDetail("CallActivity", "Cannot find call after " + callActivity.maxAttempts + " attempts, finishing...");
                    CallActivity.closeActivity(callActivity);
                    return;
                }
                // From here on, hasCall was true on this pass.
                AppUtils.logDebugDetail("CallActivity", "updateUI");

                // Getting current call
                Core core = CallManager.getCore();
                if (core != null) {
                    Log.d("CallActivity", "updateUI: CallSize: " + core.getCalls().length + " | CallsNB: " + core.getCallsNb());
                    for (Call call : CallManager.getInstance().core.getCalls()) {
                        Log.d("CallActivity", "updateUI: CallState: " + call.getState());
                        // If several calls match, the last one in the list becomes currentCall.
                        if (call.getState() == Call.State.Connected || call.getState() == Call.State.StreamsRunning || call.getState() == Call.State.IncomingReceived) {
                            AppUtils.logDebugDetail("CallActivity", "Call found in updateUi() method with address " + call.getRemoteAddress().asStringUriOnly());
                            callActivity.currentCall = call;
                        }
                    }
                }

                //Getting the current connection
                Connection connection = null;
                // The activity's audioRouteListener is registered on the connection list only when
                // the connection service holds connections.
                if (MyConnectionService.hasConnections()) {
                    MyConnectionList.setAudioRouteListener(callActivity.audioRouteListener);
                }
                if (callActivity.currentCall != null) {
                    // The matching connection is looked up by the core's call id together with the
                    // user part of the remote address.
                    String callId = callActivity.currentCall.getCallLog().getCallId();
                    String callerId = Contact.extractUser(callActivity.currentCall.getRemoteAddress().asStringUriOnly());
                    connection = MyConnectionList.findConnection(callId, callerId);
                }
                if (connection != null) {
                    AppUtils.logDebugDetail("CallActivity", "Connection found, setting active...");
                    // Marks the telecom connection active; when it reports an audio state, the
                    // route saved in UserSession is replayed through CallAudioRouteListener to
                    // refresh the route views.
                    connection.setActive();

                    if (connection.getCallAudioState() != null) {
                        callActivity.audioRouteListener.onAudioRouteChanged(UserSession.instance.audioRoute);
                    }
                } else {
                    AppUtils.logDebugDetail("CallActivity", "Connection is null, so cannot mark the call as active");
                }

                // Updating audio route state
                int i4 = UserSession.instance.audioRoute;
                // Bluetooth is routed only when a device is there and the route is -1 or 2; otherwise the earpiece for
                // route -1 or 1, and any other route leaves both untouched.
                if (!callActivity.hasBluetooth() || (i4 != -1 && i4 != 2)) {
                    i4 = UserSession.instance.audioRoute;
                    // For example, route 2 without a Bluetooth device is neither -1 nor 1, so no
                    // route call is made.
                    if (i4 == -1 || i4 == 1) {
                        callActivity.routeToEarpiece();
                    }
                } else {
                    callActivity.bluetoothOn = true;
                    callActivity.routeToBluetooth();
                }
                // routePending is a static flag on CallActivity, cleared once the route has been
                // chosen on this pass.
                CallActivity.routePending = false;

                // Video views are built and the video button refreshed only when CallManager
                // reports video enabled.
                if (CallManager.isVideoEnabled()) {
                    callActivity.setupVideo();
                    callActivity.refreshVideoButton();
                }
                // The call list is refreshed only when the core holds at least one call.
                if (CallManager.getInstance().core.getCallsNb() > 0) {
                    callActivity.refreshCallList();
                }
                // Check every 5s whether the call is still alive
                callActivity.callHandler.postDelayed(new CallUpdateRunnable(callActivity, 4), 5000);

                // Dumping call logs & P-Served headers for support and debugging purposes
                if (callActivity.currentCall != null) {
                    AppUtils.logDebugDetail("CallActivity", "Call log: " + callActivity.currentCall.getCallLog().toStr());
                    AppUtils.logDebugDetail("CallActivity", "P served application: " + callActivity.currentCall.getToHeader("P-Served-Application"));
                    AppUtils.logDebugDetail("CallActivity", "P served queue: " + callActivity.currentCall.getToHeader("P-Served-Queue"));
                }

                //Reject pending call notifications if any
                Intent intent = callActivity.getIntent();
                // Notification clean-up runs only when the starting intent carries extras; action,
                // number and callId may each be null.
                if (intent != null && intent.getExtras() != null) {
                    String action = intent.getExtras().getString("action");
                    String callerid = intent.getExtras().getString("number");
                    String callId = intent.getExtras().getString("callId");
                    com.microsoft.graph.models.a_2.s("Rejecting incoming call notification for call id ", callId, "CallActivity");
                    // An intent action of "answer" makes this pass accept the first incoming call
                    // (IncomingReceived or IncomingEarlyMedia) it meets in the core's list.
                    if (action != null && action.equals("answer")) {
                        // The answer step looks up the core again rather than reusing core from
                        // the search above.
                        Core mCore = CallManager.getCore();
                        Log.d("CallActivity", "answerCallIfNotAnsweredAlready: Called");
                        answer:
                        {
                            if (mCore != null) {
                                for (Call mCall : mCore.getCalls()) {
                                    if (mCall.getState() == Call.State.IncomingReceived || mCall.getState() == Call.State.IncomingEarlyMedia) {
                                        Log.d("CallActivity", "answerCallIfNotAnsweredAlready: CallAccept");
                                        CallManager.getInstance().acceptCall(mCall);
                                        ServiceManager.getInstance().setActiveCall(mCall);
                                        // Leaving the labelled block skips the acceptingCall flag,
                                        // so that flag is set only when no incoming call was
                                        // accepted here, including when the core is null.
                                        break answer;
                                    } else if (mCall.getState() == Call.State.Connected || mCall.getState() == Call.State.StreamsRunning) {
                                        AppUtils.logDebugDetail("CallActivity", "Call found in a answer call if not answered already method with address " + mCall.getRemoteAddress().asStringUriOnly());
                                        // A connected or streaming call met before the loop breaks
                                        // becomes currentCall, so the last such call wins.
                                        callActivity.currentCall = mCall;
                                    }
                                }
                            }
                            // No incoming call was accepted here, so remember the pending answer
                            UserSession.instance.acceptingCall = true;
                        }
                    }
                    NotificationManagerCompat notificationHelper = NotificationManagerCompat.from(callActivity);
                    // The notification id is derived from callId by CallIdMapper, the same mapping
                    // used for the other cancels below.
                    notificationHelper.cancel(CallIdMapper.toNotificationId(callId));

                    // pendingCallIds is keyed by caller id and holds call ids; the entry for this
                    // caller is dropped before the loops below.
                    MyConnection.pendingCallIds.remove(callerid);

                    // Cancel notifications of older pending entries for this call id and remove them
                    for (Iterator<String> iterator = MyConnection.olderPendingCallIds.keySet().iterator(); iterator.hasNext(); ) {
                        String callerIdKey = iterator.next();
                        // olderPendingCallIds maps caller ids to call ids; entries pointing at
                        // this callId lose their notification, whose id is built from the
                        // caller-id key, and are removed.
                        if (MyConnection.olderPendingCallIds.get(callerIdKey).equals(callId)) {
                            notificationHelper.cancel(CallIdMapper.toNotificationId(callerIdKey));
                            iterator.remove();
                        }
                    }

                    // Cancel notifications of pending entries whose caller matches the current call
                    for (String callerIdKey : MyConnection.pendingCallIds.keySet()) {
                        String pendingCallIdValue = MyConnection.pendingCallIds.get(callerIdKey);
                        // A key matches when it appears anywhere in the user part of the current
                        // remote address, so a short key can match several callers.
                        if (callActivity.currentCall != null && callActivity.currentCall.getRemoteAddressAsString() != null && Contact.extractUser(callActivity.currentCall.getRemoteAddress().asStringUriOnly()).contains(callerIdKey)) {
                            notificationHelper.cancel(CallIdMapper.toNotificationId(pendingCallIdValue));
                            // Only olderPendingCallIds loses the key here; pendingCallIds is read
                            // and left unchanged, so the loop doesn't modify the set it walks.
                            MyConnection.olderPendingCallIds.remove(callerIdKey);
                        }
                    }

                    // The resource flag (call notification) and the conference-bridge address filter
                    // decide whether the call gets its ongoing notification.
                    if (callActivity.getResources().getBoolean(2131034129)) {
                        if (callActivity.currentCall != null && !callActivity.currentCall.getRemoteAddress().asString().contains(".video.bridge@conference-bridge")) {
                            callActivity.showCallNotification(callActivity.currentCall);
                        }
                    }
                }

                return;
            default:
                // The core is fetched fresh on each check rather than kept from set-up.
                Core core2 = CallManager.getCore();
                // A missing core, zero calls or NetworkChangeReceiver reporting no connection each
                // end the screen.
                if (core2 == null || core2.getCallsNb() == 0 || !NetworkChangeReceiver.isConnected) {
                    AppUtils.logDebugDetail("CallActivity", "Ending activity from call handler");
                    // Clearing with a null token removes every pending callback and message on
                    // callHandler, including any other queued action-4 checks.
                    callActivity.callHandler.removeCallbacksAndMessages(null);
                    CallActivity.closeActivity(callActivity);
                    return;
                }
                // Otherwise the same instance is re-posted, so one runnable keeps checking every 5
                // s until the activity closes.
                callActivity.callHandler.postDelayed(this, 5000);
                return;
        }

    }
}
