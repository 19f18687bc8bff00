/*
 * Checks that CircleSpinnerDrawable sizes its radius from the bounds it is given.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CircleSpinnerDrawableTest {

    @Test
    public void radiusFitsTheShorterSide() {
        CircleSpinnerDrawable drawable = new CircleSpinnerDrawable();
        drawable.setBounds(0, 0, 100, 60);
        // For 100 by 60 bounds the shorter side is 60, and half of that is 30.
        assertEquals(30f, drawable.radius, 0f);
    }
}
