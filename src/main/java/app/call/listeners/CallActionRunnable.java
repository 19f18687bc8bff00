package app.call.listeners;

import org.linphone.call.CallActivity;

public final class CallActionRunnable implements Runnable {
    public final int action;
    public final CallActivity activity;
    public final int[] results;

    public CallActionRunnable(CallActivity activity, int[] results, int action) {
        this.action = action;
        this.activity = activity;
        this.results = results;
    }

    @Override
    public final void run() {
        // Each action selects one branch; every branch reads results[0], so the array must have at
        // least one element.
        int i = this.action;
        boolean enabled = true;
        CallActivity callActivity = this.activity;
        int[] results = this.results;
        switch (i) {
            case 0: {
                // Action 0 accepts the video request only when results[0] is 0, and action 1 enables video only when
                // it is 0 as well, so the two read the value with the same meaning.
                if (results[0] != 0) {
                    enabled = false;
                }
                CallActivity current = CallActivity.instance;
                callActivity.answerVideoRequest(enabled);
                return;
            }
            case 1: {
                if (results[0] != 0) {
                    enabled = false;
                }
                CallActivity current = CallActivity.instance;
                callActivity.enableVideo(enabled);
                return;
            }
            case 2:
                if (results[0] == 0) {
                    CallActivity current = CallActivity.instance;
                    callActivity.requestVideoUpgrade();
                    return;
                }
                return;
            default:
                if (results[0] == 0) {
                    // Toggles the mute state, and only when results[0] is 0.
                    callActivity.setMicMuted(!callActivity.micMuted);
                    return;
                }
                return;
        }
    }
}
