/*
 * Handles a media button press during a call by acting on the first call in the core's list,
 * according to its state. A connected or streaming call is ended. An incoming call is answered
 * through its telephony connection, and the incoming screen is closed. An outgoing call is ended,
 * and its connection is destroyed and removed from MyConnectionList. The key code and key action
 * are not checked, so any media button event triggers this.
 */
package headset;

import app.activity.listeners.CallManager;
import app.callhistory.Contact;
import app.logging.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;

import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;
import org.linphone.core.Core;

public final class MediaButtonReceiver2 extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            // Returning here skips abortBroadcast, so intents that are not media button presses
            // still reach other receivers.
            return;
        }

        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent == null) {
            return;
        }

        // With no core or no calls, nothing is done to calls, but the broadcast is still aborted
        // below.
        Core core = CallManager.getCore();
        if (core != null) {
            if (core.getCallsNb() > 0) {
                // Only the first call is examined; for a state not listed in these branches
                // nothing happens to it.
                if (core.getCalls()[0].getState() == Call.State.Connected || core.getCalls()[0].getState() == Call.State.StreamsRunning) {
                    if (core.getCalls()[0] != null) {
                        AppUtils.logDebugDetail("MediaButtonIntentReceiver", "Disconnecting first call which is connected");
                        core.getCalls()[0].terminate();
                    } else {
                        if (core.isInConference()) {
                            AppUtils.logDebugDetail("MediaButtonIntentReceiver", "Disconnecting conference call");
                            core.terminateConference();
                        } else {
                            AppUtils.logDebugDetail("MediaButtonIntentReceiver", "Disconnecting all calls");
                            core.terminateAllCalls();
                        }
                    }
                } else if (core.getCalls()[0].getState() == Call.State.IncomingEarlyMedia
                        || core.getCalls()[0].getState() == Call.State.IncomingReceived) {
                    // The connection lookup uses the call's call-log id and the user part of its
                    // remote address.
                    final String topCallId = core.getCalls()[0].getCallLog().getCallId();
                    final String remoteAddressUser = Contact.extractUser(core.getCalls()[0].getRemoteAddress().asStringUriOnly());
                    MyConnection myConnection = MyConnectionList.findConnection(topCallId, remoteAddressUser);
                    // With no matching connection the call is not answered here, though the
                    // incoming screen below is still closed.
                    if (myConnection != null) {
                        AppUtils.logDebugDetail("MediaButtonIntentReceiver", "Answering call via telephony");
                        myConnection.onAnswer();
                    }

                    // Close the incoming call screen as well.
                    if (CallIncomingActivity.isActive()) {
                        AppUtils.logDebugDetail("MediaButtonIntentReceiver", "Ending incoming call activity");
                        // Ringing is stopped before the screen is finished, and only when an
                        // incoming screen instance is active.
                        CallIncomingActivity.activeInstance.stopRinging2();
                        CallIncomingActivity.activeInstance.finish();
                    }

                } else if (core.getCalls()[0].getState() == Call.State.OutgoingEarlyMedia
                        || core.getCalls()[0].getState() == Call.State.OutgoingInit
                        || core.getCalls()[0].getState() == Call.State.OutgoingProgress
                        || core.getCalls()[0].getState() == Call.State.OutgoingRinging) {

                    Call call= core.getCalls()[0];
                    // The lookup keys are read from the call before it is terminated.
                    String topCallId = call.getCallLog().getCallId();
                    String remoteAddressUser = Contact.extractUser(call.getRemoteAddress().asStringUriOnly());

                    AppUtils.logDebugDetail("MediaButtonIntentReceiver", "Disconnecting first call which is outgoing");
                    call.terminate();

                    // The connection is destroyed and then removed from the list, so these keys no
                    // longer find it.
                    MyConnection myConnection = MyConnectionList.findConnection(topCallId, remoteAddressUser);
                    if (myConnection != null) {
                        AppUtils.logDebugDetail("MediaButtonIntentReceiver", "Destroying telephony connection");
                        myConnection.selfDestroy();
                        MyConnectionList.removeConnection(topCallId, remoteAddressUser);
                    }

                }

            }
        }

        // Keep other receivers from handling this button press.
        abortBroadcast();

    }

}
