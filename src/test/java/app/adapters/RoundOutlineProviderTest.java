/*
 * Checks that a RoundOutlineProvider built with 0 and null outlines a 120 by 48 view as a rounded
 * rectangle covering the whole view. The radius is 24 pixels, half of the 48-pixel height.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoundOutlineProviderTest {

    @Test
    public void clipsTheWholeViewWithA24PixelRadius() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 120, 48);
        Outline outline = new Outline();
        new RoundOutlineProvider(0, null).getOutline(view, outline);
        Rect rect = new Rect();
        outline.getRect(rect);
        assertEquals(new Rect(0, 0, 120, 48), rect);
        assertEquals(24f, outline.getRadius(), 0f);
    }
}
