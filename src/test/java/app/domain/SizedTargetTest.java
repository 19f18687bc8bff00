/*
 * Checks that SizedTarget answers Glide's size request at once with the original size, and hands a
 * loaded resource to its one-argument onResourceReady. The results are kept in one-element arrays
 * because the lambda and the anonymous class can only write through a final reference.
 */
package app.domain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.Target;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SizedTargetTest {

    @Test
    public void answersTheSizeAtOnceAndPassesTheLoadedResourceOn() {
        final Object[] loaded = new Object[1];
        SizedTarget target = new SizedTarget() {
            @Override public void onLoadCleared(Drawable placeholder) { }
            @Override public void onResourceReady(Object resource) { loaded[0] = resource; }
        };
        final int[] size = new int[2];
        // Glide starts a load only once the target has answered getSize.
        target.getSize((width, height) -> { size[0] = width; size[1] = height; });
        // Both dimensions come back as Target.SIZE_ORIGINAL, so Glide loads the image at its own
        // size.
        assertArrayEquals(new int[] {Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL}, size);

        Drawable image = new ColorDrawable(0xff336699);
        ((Target) target).onResourceReady(image, null);
        // The two-argument Glide callback must pass the drawable on to the override, even with a
        // null transition.
        assertSame(image, loaded[0]);
    }
}
