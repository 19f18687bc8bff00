/*
 * Creates the SIP service on its own, drains the main looper, and only then builds the main
 * activity, checking that it stays open, becomes the static instance and has a navigation
 * destination. A spinner shadow replaces Robolectric's setSelection so the contacts tab behaves as
 * on a device.
 */
package org.linphone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.AbsSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinphoneActivityTest.SpinnerAsOnDevice.class)
public class LinphoneActivityTest {

    /**
     * Robolectric's spinner calls its listener inside every setSelection; a device only does so
     * after layout, and only when the position changed (the contacts tab's listener sets it again).
     */
    @Implements(AbsSpinner.class)
    public static class SpinnerAsOnDevice extends ShadowAbsSpinner {
        @RealObject AbsSpinner spinner;

        @Implementation
        @Override
        protected void setSelection(int position) {
            // The reflector calls the real AbsSpinner method, skipping the shadow's own listener
            // call, so the listener fires only as the framework decides.
            Reflector.reflector(SpinnerReflector.class, spinner).setSelection(position);
        }
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }

    @Test
    public void mainScreenOpensOnceTheSipServiceIsReady() {
        Robolectric.buildService(LinphoneService.class).create();
        // Runs the tasks the service posted, so its start-up completes before isReady() is
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LinphoneService.isReady());
        LinphoneActivity activity = Robolectric.buildActivity(LinphoneActivity.class).setup().get();
        assertFalse(activity.isFinishing());
        assertSame(activity, LinphoneActivity.instance);
        assertNotNull(activity.getNavController().getCurrentDestination());
    }
}
