/*
 * Drives CircleAngleAnimation by hand on a CircleView to check how it sets the circle's angle and
 * that cancel resets it.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;

import android.view.animation.Transformation;

import com.lanralin.snapmobileandroid.utilities.uicomponents.CircleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleAngleAnimationTest {

    @Test
    public void angleMovesWithTheRunAndCancelClearsIt() {
        CircleAngleAnimation animation = new CircleAngleAnimation();
        animation.circle = new CircleView(RuntimeEnvironment.getApplication(), null);
        animation.startAngle = 90f;
        animation.endAngle = 360f;
        // Halfway from 90 to 360 is 90 + 0.5 × 270 = 225, so the angle follows the time fraction
        // linearly.
        animation.applyTransformation(0.5f, new Transformation());
        assertEquals(225f, animation.circle.getAngle(), 0.001f);
        // Cancel is expected to put the angle back to 0, not to the start angle of 90.
        animation.cancel();
        assertEquals(0f, animation.circle.getAngle(), 0f);
    }
}
