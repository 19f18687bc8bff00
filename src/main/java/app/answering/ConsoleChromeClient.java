package app.answering;

import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import app.logging.AppUtils;

/**
 * One client serves two screens: kind 0 logs under the IFrameFragment tag, any other kind under
 * the MeetingActivityDebug tag. owner is stored but not read here.
 */
public final class ConsoleChromeClient extends WebChromeClient {
    public final int kind;
    public final Object owner;

    public ConsoleChromeClient(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(final ConsoleMessage consoleMessage) {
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
        switch (this.kind) {
            case 0:
                for (String str : permissionRequest.getResources()) {
                    AppUtils.logDebugDetail("IFrameFragment", "Permission request: " + str);
                }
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
