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
                View drawer = callActivity.A0.d(3);
                // Closes the drawer found by d(3) when it is open, and opens it otherwise.
                if (drawer != null && DrawerLayout.m(drawer)) {
                    callActivity.A0.b(callActivity.v);
                    break;
                } else {
                    callActivity.A0.n(callActivity.v);
                    break;
                }
            }
            case 1: {
                // A result of 0 is PackageManager.PERMISSION_GRANTED.
                int checkPermission = callActivity.getPackageManager().checkPermission("android.permission.CAMERA", callActivity.getPackageName());
                AppUtils.logInfo("[Permission] Camera permission is ".concat(checkPermission == 0 ? "granted" : "denied"));
                if (checkPermission == 0) {
                    CallActivity current = CallActivity.p1;
                    callActivity.q(true);
                }
                // Both buttons clear j0 and dismiss t0 before nulling it, so t0 must be non-null
                // whenever action 1 or 2 fires.
                callActivity.j0 = false;
                callActivity.t0.dismiss();
                callActivity.t0 = null;
                break;
            }
            case 2: {
                CallActivity current = CallActivity.p1;
                callActivity.q(false);
                callActivity.j0 = false;
                callActivity.t0.dismiss();
                callActivity.t0 = null;
                break;
            }
            default: {
                CallActivity current = CallActivity.p1;
                callActivity.O();
                break;
            }
        }

    }
}
