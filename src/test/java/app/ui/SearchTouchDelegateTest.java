/*
 * Checks that SearchTouchDelegate forwards a touch inside its bounds to the search field, shifted
 * into the field's coordinates. It also checks that a gesture starting outside is ignored. The
 * field's dispatchTouchEvent is overridden to record each point it gets in received.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTouchDelegateTest {

    private final List<PointF> received = new ArrayList<>();

    private SearchTouchDelegate delegate() {
        SearchView.SearchAutoComplete field = new SearchView.SearchAutoComplete(new ContextThemeWrapper(
                RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat_Light)) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                received.add(new PointF(event.getX(), event.getY()));
                return true;
            }
        };
        // The first rect is the touch area and the second is where the field sits. Its top-left
        // corner (100, 30) is subtracted from each forwarded touch.
        return new SearchTouchDelegate(field, new Rect(0, 0, 200, 80), new Rect(100, 30, 180, 70));
    }

    @Test
    public void touchInsideReachesTheFieldInItsOwnCoordinates() {
        assertTrue(delegate().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 40, 0)));
        // A down at (120, 40) reaches the field as (120 − 100, 40 − 30) = (20, 10).
        assertEquals(new PointF(20, 10), received.get(0));
    }

    @Test
    public void gestureStartedOutsideIsNotForwarded() {
        SearchTouchDelegate delegate = delegate();
        assertFalse(delegate.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0)));
        // The move falls inside the bounds, but its gesture began outside, so the delegate keeps
        // declining it.
        assertFalse(delegate.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 120, 40, 0)));
        assertTrue(received.isEmpty());
    }
}
