/*
 * Checks the item offsets DividerItemDecoration reserves for its divider in each orientation, and
 * that an orientation other than 0 or 1 is refused when constructing. The divider is set through
 * mDivider so its size is known.
 */
package app.decor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DividerItemDecorationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Rect offsets(int orientation, ShapeDrawable divider) {
        DividerItemDecoration decoration = new DividerItemDecoration(context, orientation);
        decoration.mDivider = divider;
        // The rect starts at 9 on every side, so the test can see that getItemOffsets overwrites
        // all four values and not just the divider's side.
        Rect rect = new Rect(9, 9, 9, 9);
        decoration.getItemOffsets(rect, new View(context), new RecyclerView(context), new RecyclerView.State());
        return rect;
    }

    @Test
    public void reservesTheDividerSizeBelowOrBeside() {
        ShapeDrawable divider = new ShapeDrawable();
        divider.setIntrinsicHeight(3);
        divider.setIntrinsicWidth(4);
        // Orientation 1 reserves the divider's height of 3 at the bottom and orientation 0 its
        // width of 4 on the right. With no divider, nothing is reserved.
        assertEquals(new Rect(0, 0, 0, 3), offsets(1, divider));
        assertEquals(new Rect(0, 0, 4, 0), offsets(0, divider));
        assertEquals(new Rect(0, 0, 0, 0), offsets(1, null));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAnOrientationOtherThanZeroOrOne() {
        new DividerItemDecoration(context, 2);
    }
}
