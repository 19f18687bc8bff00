/*
 * Web view client for plain pages (kind 0) and for meeting pages owned by a MeetingActivity. Every
 * page finish flushes cookies to storage. For meetings it also refreshes the activity's loading
 * state on start and finish, places the meeting call and injects a script bridge.
 */
package app.answering;

import android.graphics.Bitmap;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanralin.snapmobileandroid.video.MeetingActivity;

import org.linphone.core.Address;

import app.activity.listeners.CallManager;
import app.logging.AppUtils;

public final class WebPageClient extends WebViewClient {
    public final int kind;
    public final Object owner;

    public WebPageClient(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(final WebView webView, final String str) {
        switch (this.kind) {
            case 0:
                CookieManager.getInstance().flush();
                return;
            default:
                // Any non-zero kind is treated as a meeting here, while onPageStarted handles only
                // kind 1. Kinds other than 0 and 1 therefore also need a MeetingActivity owner.
                MeetingActivity.refreshLoadingState(((MeetingActivity) this.owner));
                CookieManager.getInstance().flush();
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, final String str, final Bitmap bitmap) {
        switch (this.kind) {
            case 1:
                final MeetingActivity meetingActivity = (MeetingActivity) this.owner;
                MeetingActivity.refreshLoadingState(meetingActivity);
                // Runs on every page start, including reloads and redirects. Each start with
                // skipCall false ends all current calls before dialing meetingAddress again.
                if (!meetingActivity.skipCall && CallManager.isReady() && CallManager.getCore() != null) {
                    CallManager.getInstance().core.terminateAllCalls();
                    Address interpretUrl = CallManager.getInstance().core.interpretUrl(MeetingActivity.meetingAddress);
                    AppUtils.logDebugDetail("MeetingActivityDebug", "Initiating call to address: " + interpretUrl);
                    CallManager.getInstance().placeCall(interpretUrl);
                }
                // Makes window.webkit.messageHandlers.nsWebkitAction point at
                // window.WebViewInterface, so page scripts posting to that handler reach the same
                // object.
                meetingActivity.webView.evaluateJavascript("window.webkit = { messageHandlers: { nsWebkitAction: window.WebViewInterface} }", new app.meeting.listeners.MeetingLayoutCallback(6));
                return;
            default:
                super.onPageStarted(webView, str, bitmap);
                return;
        }
    }
}
