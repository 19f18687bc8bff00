/*
 * Enlarges the touch area of a SearchView's text field: a gesture that starts inside touchBounds
 * is forwarded to that field with its coordinates moved into the field's own space. downInside
 * carries state between events, so moves and the release of a gesture that began inside keep being
 * forwarded. While they stay within the slop-widened rectangle, points outside the field are moved
 * to its centre; beyond it they keep their real offset.
 */
package app.ui;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.SearchView;

public final class SearchTouchDelegate extends TouchDelegate {

    /**
     * Field's area in parent coordinates; its left and top shift forwarded events into the field's
     * own space.
     */
    public final Rect targetBounds;
    public final Rect touchBounds;
    /**
     * touchBounds grown by touchSlop on each side, so an 8 px slop turns (0, 0, 100, 50) into (-8,
     * -8, 108, 58).
     */
    public final Rect slopBounds;
    public final int touchSlop;
    /**
     * Set by a down inside touchBounds and cleared by a cancel.
     */
    public boolean downInside;
    public final View delegateView;

    public SearchTouchDelegate(SearchView.SearchAutoComplete target, Rect bounds, Rect rect) {
        super(bounds, target);
        this.touchSlop = ViewConfiguration.get(target.getContext()).getScaledTouchSlop();
        this.touchBounds = new Rect();
        this.slopBounds = new Rect();
        this.targetBounds = new Rect();
        this.touchBounds.set(bounds);
        this.slopBounds.set(bounds);
        this.slopBounds.inset(-this.touchSlop, -this.touchSlop);
        this.targetBounds.set(rect);
        this.delegateView = target;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean forwardEvent = true;
        boolean inside = true;
        boolean handled;

        switch (event.getAction()) {
            case 0:
                if (this.touchBounds.contains(x, y)) {
                    this.downInside = true;
                } else {
                    forwardEvent = false;
                }
                break;
            // Up and move are forwarded only for a gesture that began inside; leaving slopBounds
            // makes inside false, so the event keeps its real offset instead of being centred.
            case 1:
            case 2:
                forwardEvent = this.downInside;
                if (this.downInside && !this.slopBounds.contains(x, y)) {
                    inside = false;
                }
                break;
            case 3:
                forwardEvent = this.downInside;
                this.downInside = false;
                break;
            default:
                forwardEvent = false;
                inside = false;
        }

        if (forwardEvent) {
            Rect delegateBounds = this.targetBounds;
            View delegateView = this.delegateView;
            // Events outside the target area are moved to the centre of the delegate view
            if (inside && !delegateBounds.contains(x, y)) {
                int width = delegateView.getWidth() / 2;
                int height = delegateView.getHeight() / 2;
                event.setLocation((float) width, (float) height);
            } else {
                // Moves into the field's coordinates, so a touch at (120, 40) with left 100 and
                // top 30 becomes (20, 10).
                event.setLocation((float) (x - delegateBounds.left), (float) (y - delegateBounds.top));
            }

            handled = delegateView.dispatchTouchEvent(event);
        } else {
            handled = false;
        }

        return handled;
    }
}
