/*
 * Handles taps on the call screen, with the action number fixed at construction picking the
 * behaviour: 0 toggles the call-list drawer, 1 and 2 answer a pending video request and then close
 * its dialog, and any other value opens the chat. All state it reads or changes lives on the
 * CallActivity passed in, including videoRequestShowing and videoRequestDialog.
 */
package app.call.listeners;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import org.linphone.call.CallActivity;

import app.logging.AppUtils;

public final class CallClickListener implements View.OnClickListener {
    public final int action;
    public final CallActivity activity;

    public CallClickListener(CallActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        CallActivity callActivity = this.activity;
        switch (i) {
            case 0: {
                View drawer = callActivity.drawerPanel;
                // Closes the call-list drawer when it is open, and opens it otherwise.
                if (drawer != null && callActivity.drawerLayout.isDrawerOpen(drawer)) {
                    callActivity.drawerLayout.closeDrawer(callActivity.drawerPanel);
                    break;
                } else {
                    callActivity.drawerLayout.openDrawer(callActivity.drawerPanel);
                    break;
                }
            }
            case 1: {
                // checkPermission returns 0 (PackageManager.PERMISSION_GRANTED) when the app holds
                // the camera permission, and both the log text and the answer below test that
                // value.
                int checkPermission = callActivity.getPackageManager().checkPermission("android.permission.CAMERA", callActivity.getPackageName());
                AppUtils.logInfo("[Permission] Camera permission is ".concat(checkPermission == 0 ? "granted" : "denied"));
                // With the permission denied, no answer is sent from this button, yet the dialog
                // is still cleared below.
                if (checkPermission == 0) {
                    CallActivity current = CallActivity.instance;
                    callActivity.answerVideoRequest(true);
                }
                // Both buttons clear the request flag and dismiss the dialog before nulling it, so it must be non-null
                // whenever action 1 or 2 fires.
                callActivity.videoRequestShowing = false;
                callActivity.videoRequestDialog.dismiss();
                callActivity.videoRequestDialog = null;
                break;
            }
            case 2: {
                CallActivity current = CallActivity.instance;
                // Declines the video request; unlike action 1 it needs no camera permission.
                callActivity.answerVideoRequest(false);
                callActivity.videoRequestShowing = false;
                callActivity.videoRequestDialog.dismiss();
                callActivity.videoRequestDialog = null;
                break;
            }
            // Every action value above 2 lands here.
            default: {
                CallActivity current = CallActivity.instance;
                callActivity.openChat();
                break;
            }
        }

    }
}
