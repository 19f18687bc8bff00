/*
 * Handles socket.io events for LinphoneActivity, with the type code naming the event. The
 * new-voicemail event is handled inline, and a queued-calls update is forwarded to the UI thread.
 * The other event types pass this listener and an operation code to DispatchTask or
 * EventDispatchTask. Some of these run on the UI thread through runOnUiThread and the rest on the
 * activity's shared background executor.
 */
package app.activity.listeners;

import android.util.Log;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;

import io.socket.emitter.Emitter;
import app.callhistory.UserSession;
import app.dispatch.DispatchTask;
import app.events.EventDispatchTask;
import app.logging.AppUtils;
import app.voicemail.VoicemailHelper;

public final class SocketEventListener implements Emitter.Listener {
    public final int type;
    public final LinphoneActivity activity;

    public SocketEventListener(LinphoneActivity linphoneActivity, int i) {
        this.type = i;
        this.activity = linphoneActivity;
    }

    @Override
    public final void call(Object... objArr) {
        int i = this.type;
        LinphoneActivity linphoneActivity = this.activity;
        switch (i) {
            case 0:
                AppUtils.logDebugDetail("LinphoneActivity", "onNewVoicemail socket event");
                try {
                    if (UserSession.shouldShowVoicemail(linphoneActivity)) {
                        // The first argument must be a JSONObject with orig_from_name and
                        // time_release. A missing argument, a wrong type or a missing key is
                        // caught below and only printed.
                        JSONObject jSONObject = (JSONObject) objArr[0];
                        AppUtils.logDebugDetail("LinphoneActivity", "VM JSONObject: " + jSONObject.toString());
                        String string = jSONObject.getString("orig_from_name");
                        // time_release is read as seconds and converted to milliseconds; for
                        // example, 1,000 becomes 1,000,000.
                        long j = jSONObject.getLong("time_release") * 1000;
                        // Voicemails are reloaded before the new-voicemail notification is posted.
                        VoicemailHelper.getInstance().loadVoicemails(linphoneActivity, "vmail/new", "false");
                        LinphoneActivity.notifyNewVoicemail(linphoneActivity, string, j);
                        return;
                    }
                    AppUtils.logDebugDetail("LinphoneActivity", "User voicemails disabled, skipping voicemail update");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 1:
                JSONObject jSONObject2 = (JSONObject) objArr[0];
                // The payload is logged before the null check, so a null update is logged but not
                // dispatched.
                Log.d("CALL_CENTER", "call: onCallsQueuedUpdate: " + jSONObject2);
                if (jSONObject2 != null) {
                    linphoneActivity.runOnUiThread(new DispatchTask(this, 10, jSONObject2));
                    return;
                }
                return;
            case 2:
                // Types 2 and 3 use EventDispatchTask codes 4 and 5, and these tasks receive no
                // event arguments.
                linphoneActivity.runOnUiThread(new EventDispatchTask(4, this));
                return;
            case 3:
                linphoneActivity.runOnUiThread(new EventDispatchTask(5, this));
                return;
            case 4:
                // Types 4 and 5 pass all event arguments to the UI thread with codes 11 and 12.
                linphoneActivity.runOnUiThread(new DispatchTask(this, 11, objArr));
                return;
            case 5:
                linphoneActivity.runOnUiThread(new DispatchTask(this, 12, objArr));
                return;
            case 6:
                // Types 6 to 9 use codes 13, 14, 15 and 17, and any other type uses 18. All of
                // these run on the background executor, not on the UI thread.
                LinphoneActivity.executor.submit(new DispatchTask(this, 13, objArr));
                return;
            case 7:
                LinphoneActivity.executor.submit(new DispatchTask(this, 14, objArr));
                return;
            case 8:
                LinphoneActivity.executor.submit(new DispatchTask(this, 15, objArr));
                return;
            case 9:
                LinphoneActivity.executor.submit(new DispatchTask(this, 17, objArr));
                return;
            default:
                LinphoneActivity.executor.submit(new DispatchTask(this, 18, objArr));
                return;
        }
    }
}
