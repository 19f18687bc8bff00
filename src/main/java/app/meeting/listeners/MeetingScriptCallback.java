/*
 * Acts on the result of a WebView script evaluation for the meeting activity, chosen by
 * callbackId. Ids 0 and 2 refresh the meeting view. Id 1 logs the leave response and finishes the
 * activity. Any other id logs the flip response and toggles the cameraFlipped flag.
 */
package app.meeting.listeners;

import android.webkit.ValueCallback;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

import app.logging.AppUtils;

public final class MeetingScriptCallback implements ValueCallback {
    public final int callbackId;
    public final MeetingActivity activity;

    public MeetingScriptCallback(MeetingActivity activity, int callbackId) {
        this.callbackId = callbackId;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // The cast comes first, so a non-String result throws before any branch runs.
        String response = (String) value;
        switch (callbackId) {
            case 0:
                String TAG = MeetingActivity.TAG;
                this.activity.updateMeetingView();
                break;
            case 1:
                String TAG1 = MeetingActivity.TAG;
                this.activity.getClass();
                AppUtils.logDebugDetail("MeetingActivityDebug", "leaveMeeting response: " + response);
                // The activity finishes after every leave response, whatever its content.
                this.activity.finish();
                break;
            case 2:
                String TAG2 = MeetingActivity.TAG;
                this.activity.updateMeetingView();
                break;
            default:
                String TAG3 = MeetingActivity.TAG;
                this.activity.getClass();
                AppUtils.logDebugDetail("MeetingActivityDebug", "flipCamera response: " + response);
                // XOR with true inverts the flag on each flip response, whatever the response
                // contains.
                this.activity.cameraFlipped = (this.activity.cameraFlipped) ^ true;
        }
    }
}
