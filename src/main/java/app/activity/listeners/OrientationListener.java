/*
 * Tracks physical device orientation for LinphoneActivity. It snaps each reading to the nearest
 * right angle, stores it on the activity when it changes, and passes the opposite rotation to the
 * Linphone core, if one exists, for video.
 */
package app.activity.listeners;

import android.content.Context;
import android.view.OrientationEventListener;

import org.linphone.LinphoneActivity;
import org.linphone.core.Core;

import app.logging.AppUtils;

public final class OrientationListener extends OrientationEventListener {
    public final LinphoneActivity activity;

    public OrientationListener(LinphoneActivity linphoneActivity, Context context) {
        super(context);
        this.activity = linphoneActivity;
    }

    @Override
    public final void onOrientationChanged(int i) {
        // -1 is ORIENTATION_UNKNOWN, sent when the device is flat, so the last stored orientation
        // is kept.
        if (i == -1) {
            return;
        }
        int i2 = 0;
        // Bucketing: below 45 or above 315 gives 0, 45–134 gives 90, 135–224 gives 180, and
        // 225–315 gives 270. For example, a reading of 200 maps to 180.
        if (i >= 45 && i <= 315) {
            if (i >= 135) {
                if (i >= 225) {
                    i2 = 270;
                } else {
                    i2 = 180;
                }
            } else {
                i2 = 90;
            }
        }
        LinphoneActivity linphoneActivity = this.activity;
        if (linphoneActivity.deviceOrientation == i2) {
            return;
        }
        linphoneActivity.deviceOrientation = i2;
        AppUtils.logDebug("Phone orientation changed to " + i2);
        // The core receives the counter-rotation. Device 90 becomes 270, device 270 becomes 90,
        // and 0 stays 0, because the modulo maps 360 back to 0.
        int i3 = (360 - i2) % 360;
        Core core = CallManager.getCore();
        if (core != null) {
            core.setDeviceRotation(i3);
        }
    }
}
