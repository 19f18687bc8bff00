/*
 * Routes a WebView's page console messages and permission requests for one of two hosts, chosen by
 * kind: 0 for the iframe fragment, whose page URL comes from the shared session, and any other
 * value for a MeetingActivity owner and its meeting URL. Console text goes to the debug log under
 * a tag for that host. Permission requests are denied unless their origin host matches the loaded
 * page's host, and granted in full otherwise.
 */
package app.answering;

import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import app.callhistory.UserSession;
import app.logging.AppUtils;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

public final class ConsoleChromeClient extends WebChromeClient {
    /**
     * Also picks the log tags, so both methods branch on it the same way.
     */
    public final int kind;
    /**
     * Read only when kind is not 0, and then cast to MeetingActivity, so any other type throws
     * ClassCastException.
     */
    public final Object owner;

    public ConsoleChromeClient(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
        // The branches differ only in tag; a null message is logged as the text "null".
        switch (this.kind) {
            case 0:
                AppUtils.logDebugDetail("IFrameFragment WebChromeClient", consoleMessage != null ? consoleMessage.message() : "null");
                return super.onConsoleMessage(consoleMessage);
            default:
                AppUtils.logDebugDetail("MeetingActivityDebug WebChromeClient", consoleMessage != null ? consoleMessage.message() : "null");
                return super.onConsoleMessage(consoleMessage);
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        // Only the host of the page the app loaded here (the server's page, the meeting page) may use what it asks for.
        String loaded = Uri.parse(String.valueOf(this.kind == 0 ? UserSession.instance.iframeUrl : ((MeetingActivity) this.owner).meetingUrl)).getHost();
        // A null URL becomes the string "null", which parses with no host and is denied; hosts
        // compare case-insensitively, so "Meet.Host" matches "meet.host".
        if (loaded == null || permissionRequest.getOrigin() == null || !loaded.equalsIgnoreCase(permissionRequest.getOrigin().getHost())) {
            permissionRequest.deny();
            return;
        }
        switch (this.kind) {
            case 0:
                for (String str : permissionRequest.getResources()) {
                    AppUtils.logDebugDetail("IFrameFragment", "Permission request: " + str);
                }
                // Every requested resource is granted, not a subset.
                permissionRequest.grant(permissionRequest.getResources());
                return;
            default:
                for (String str2 : permissionRequest.getResources()) {
                    AppUtils.logDebugDetail("MeetingActivityDebug", "Permission request: " + str2);
                }
                permissionRequest.grant(permissionRequest.getResources());
                return;
        }
    }
}
