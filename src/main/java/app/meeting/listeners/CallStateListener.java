/*
 * Reacts to Linphone core call state changes for the meeting activity. Every change is logged with
 * the remote user and the active connection. When the call is in one of the four outgoing setup
 * states the activity is notified, and once the call has ended, been released or failed the
 * connections stored for MeetingActivity are cleared. Other states are only logged.
 */
package app.meeting.listeners;

import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;

import app.callhistory.Contact;
import app.logging.AppUtils;

public final class CallStateListener extends CoreListenerStub {
    public final MeetingActivity activity;

    public CallStateListener(MeetingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCallStateChanged(Core core, Call call, Call.State state, String message) {
        // The remote address is turned into a URI string and passed through Contact.extractUser,
        // and only the result is logged.
        String address = Contact.extractUser(call.getRemoteAddress().asStringUriOnly());
        String stateName = String.valueOf(state);
        String TAG = MeetingActivity.TAG;
        this.activity.getClass();
        AppUtils.logDebugDetail("MeetingActivityDebug", "[SMA-1830] onCallStateChanged: Call address: " + address + ", State: " + stateName + ", Message: " + message + "Connection is :: " + MeetingActivity.getActiveConnection());
        // The branches read call.getState() at this moment rather than the state argument passed
        // to the callback.
        if (call.getState() != Call.State.OutgoingEarlyMedia && call.getState() != Call.State.OutgoingInit && call.getState() != Call.State.OutgoingProgress && call.getState() != Call.State.OutgoingRinging) {
            if (call.getState() == Call.State.End || call.getState() == Call.State.Released || call.getState() == Call.State.Error) {
                MyConnectionService.registry.getClass();
                // Connections are cleared for each of End, Released and Error, so this can run
                // more than once during a single call's teardown.
                com.lanralin.snapmobileandroid.objects.MyConnectionList.clearConnections(MeetingActivity.class);
            }
        } else {
            this.activity.onOutgoingCall();
        }
    }
}
