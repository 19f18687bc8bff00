/*
 * Watches call state changes and, once the call reaches End or Error, cancels the activity's
 * statsTimer so the stats refresh stops.
 */
package app.call.listeners;

import app.logging.AppUtils;

import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.CallListenerStub;

public final class CallStateListener extends CallListenerStub {
    public final CallActivity activity;

    @Override
    public void onStateChanged(Call call, Call.State state, String message) {
        // Every other state is ignored, and a null statsTimer means there is nothing to cancel.
        if (state == Call.State.End || state == Call.State.Error) {
            CallActivity callActivity = this.activity;
            if (callActivity.statsTimer != null) {
                AppUtils.logInfo("Call is terminated, stopping mCountDownTimer in charge of stats refreshing.");
                callActivity.statsTimer.cancel();
            }
        }
    }

    public CallStateListener(CallActivity activity) {
        this.activity = activity;
    }
}
