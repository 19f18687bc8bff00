/*
 * Receives the string result of a WebView script evaluation and passes it, with a label for the
 * request, to a_2.s. Modes 0 to 5 label layout and camera requests, 6 labels the page-start
 * handler registration, and any other value labels the self video tile toggle. Every mode passes
 * the same tag.
 */
package app.meeting.listeners;

import android.webkit.ValueCallback;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

public final class MeetingLayoutCallback implements ValueCallback {
    /**
     * requestType chooses only the label; every mode does the same thing with the response.
     */
    public final int requestType;

    public MeetingLayoutCallback(int requestType) {
        this.requestType = requestType;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // The cast happens before the switch, so a non-String result throws ClassCastException
        // whatever the requestType.
        String response = (String) value;
        switch (requestType) {
            case 0:
                String TAG = MeetingActivity.TAG;
                com.microsoft.graph.models.a_2.s("spotlightLayout response: ", response, "MeetingActivityDebug");
                break;
            case 1:
                String TAG1 = MeetingActivity.TAG;
                com.microsoft.graph.models.a_2.s("pictureLayout response: ", response, "MeetingActivityDebug");
                break;
            case 2:
                String TAG2 = MeetingActivity.TAG;
                com.microsoft.graph.models.a_2.s("conversationLayout response: ", response, "MeetingActivityDebug");
                break;
            case 3:
                String TAG3 = MeetingActivity.TAG;
                com.microsoft.graph.models.a_2.s("cameraOff response: ", response, "MeetingActivityDebug");
                break;
            case 4:
                String TAG4 = MeetingActivity.TAG;
                com.microsoft.graph.models.a_2.s("cameraOn response: ", response, "MeetingActivityDebug");
                break;
            case 5:
                String TAG5 = MeetingActivity.TAG;
                com.microsoft.graph.models.a_2.s("gridLayout response: ", response, "MeetingActivityDebug");
                break;
            case 6:
                String TAG6 = MeetingActivity.TAG;
                com.microsoft.graph.models.a_2.s("onPageStarted: Registering message Handler: ", response, "MeetingActivityDebug");
                break;
            default:
                String TAG7 = MeetingActivity.TAG;
                // Values above 6 all end up here.
                com.microsoft.graph.models.a_2.s("toggleSelfVideoTile response: ", response, "MeetingActivityDebug");
        }
    }
}
