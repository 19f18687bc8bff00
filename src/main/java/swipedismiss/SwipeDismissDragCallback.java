/*
 * Drives horizontal swipe-to-dismiss for a view as the DragCallback of a SwipeDismissBehavior's
 * drag helper. Capture records the pointer and the starting left edge. Position updates clamp the
 * drag to the allowed side and fade the view with distance. Release decides, from velocity or from
 * distance, whether to slide the view off by one width or back to startLeft. Drag state changes
 * pause the listener's snackbar timeout while the view moves and restore it when idle.
 */
package swipedismiss;

import behavior.DismissListener;

import draghelper.DragCallback;

import viewcompat.ViewCompatRegistry;

import android.view.View;
import android.view.ViewParent;

import androidx.lifecycle.d0_2;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.util.WeakHashMap;

import snackbar.BaseSnackbar;
import snackbar.SnackbarQueue;

public final class SwipeDismissDragCallback extends DragCallback {
    /**
     * -1 means no pointer is captured; it is set on capture and reset on release.
     */
    public int activePointerId;
    public final SwipeDismissBehavior swipeBehavior;
    /**
     * The left edge at capture time; every clamp, fade and release target is measured from it.
     */
    public int startLeft;

    public SwipeDismissDragCallback(SwipeDismissBehavior swipeBehavior) {
        this.swipeBehavior = swipeBehavior;
        this.activePointerId = -1;
    }

    @Override
    public final boolean tryCaptureView(View view, int pointerId) {
        int capturedPointerId = this.activePointerId;
        // Any pointer may capture when none is active; otherwise only that same pointer can. The
        // behavior must also accept the view.
        return (capturedPointerId == -1 || capturedPointerId == pointerId) && this.swipeBehavior.w(view);
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left) {
        int min;
        WeakHashMap viewMap = ViewCompatRegistry.views;
        int isRtl = 0;
        // 1 is View.LAYOUT_DIRECTION_RTL, which mirrors the side each swipe direction allows.
        if (view.getLayoutDirection() == 1) {
            isRtl = 1;
        }
        SwipeDismissBehavior swipeDismissBehavior = this.swipeBehavior;
        int swipeDirection = swipeDismissBehavior.e;
        // Direction 0 allows only one side. For left-to-right with startLeft 0 and width 300, the
        // range is 0 to 300, so a drag to -50 clamps to 0. Direction 1 is the mirror image, and
        // any other value allows both sides, from -300 to 300.
        if (swipeDirection == 0) {
            if (isRtl != 0) {
                min = this.startLeft - view.getWidth();
            } else {
                min = this.startLeft;
            }
        } else {
            if (swipeDirection == 1) {
                if (isRtl != 0) {
                    min = this.startLeft;
                } else {
                    min = this.startLeft - view.getWidth();
                }
            } else {
                min = this.startLeft - view.getWidth();
            }
        }
        int max = this.startLeft;
        if (swipeDirection == 0) {
            if (isRtl == 0) {
                max += view.getWidth();
            }
        } else if (swipeDirection == 1) {
            if (isRtl != 0) {
                max += view.getWidth();
            }
        } else {
            max += view.getWidth();
        }
        return Math.min(Math.max(min, left), max);
    }

    @Override
    public final int clampViewPositionVertical(View view, int top) {
        // Returning the current top keeps the view from moving vertically.
        return view.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        // The full width is reported as the horizontal drag range.
        return view.getWidth();
    }

    @Override
    public final void onViewCaptured(View view, int pointerId) {
        // The pointer and start position are recorded before the parent is told to stop
        // intercepting, so later callbacks measure from this left edge.
        this.activePointerId = pointerId;
        this.startLeft = view.getLeft();
        ViewParent parent = view.getParent();
        if (parent != null) {
            SwipeDismissBehavior swipeDismissBehavior = this.swipeBehavior;
            swipeDismissBehavior.d = true;
            // Asking the parent not to intercept keeps the gesture with this view. A flag on the
            // behavior is raised only around this call.
            parent.requestDisallowInterceptTouchEvent(true);
            swipeDismissBehavior.d = false;
        }
    }

    @Override
    public final void onViewDragStateChanged(int state) {
        DismissListener listener = this.swipeBehavior.b;
        if (listener == null) {
            return;
        }
        // State 0 restores the snackbar timeout if it was paused, and states 1 and 2 pause it;
        // other states change nothing. With no listener, nothing is paused or restored.
        if (state != 0) {
            if (state == 1 || state == 2) {
                SnackbarQueue queue = SnackbarQueue.getInstance();
                BaseSnackbar baseSnackbar = (BaseSnackbar) listener.snackbar;
                queue.pauseTimeout(baseSnackbar.managerCallback);
                return;
            }
            return;
        }
        SnackbarQueue queue2 = SnackbarQueue.getInstance();
        BaseSnackbar baseSnackbar2 = (BaseSnackbar) listener.snackbar;
        queue2.restoreTimeoutIfPaused(baseSnackbar2.managerCallback);
    }

    @Override
    public final void onViewPositionChanged(View view, int left, int top) {
        float width = view.getWidth();
        SwipeDismissBehavior swipeDismissBehavior = this.swipeBehavior;
        // Opacity stays at 1 up to the first fraction of the width, reaches 0 at the second, and
        // falls linearly between them. For example, width 400 with fractions 0.1 and 0.6 gives 40
        // and 240, so a distance of 140 gives 1 - 100 / 200 = 0.5.
        float alphaStartDistance = swipeDismissBehavior.g * width;
        float alphaEndDistance = view.getWidth() * swipeDismissBehavior.h;
        float distance = Math.abs(left - this.startLeft);
        if (distance <= alphaStartDistance) {
            view.setAlpha(1.0f);
        } else if (distance >= alphaEndDistance) {
            view.setAlpha(0.0f);
        } else {
            view.setAlpha(Math.min(Math.max(0.0f, 1.0f - (distance - alphaStartDistance) / (alphaEndDistance - alphaStartDistance)), 1.0f));
        }
    }

    @Override
    public final void onViewReleased(View view, float xVelocity, float yVelocity) {
        int targetLeft;
        boolean shouldDismiss;
        // The pointer is released first, so a new drag can capture the view.
        this.activePointerId = -1;
        int width = view.getWidth();
        SwipeDismissBehavior swipeDismissBehavior = this.swipeBehavior;
        boolean dismissed = false;
        // A fling uses only the sign of the velocity against the allowed direction. With no
        // velocity, the distance dragged decides instead.
        if (xVelocity != 0.0f) {
            WeakHashMap viewMap = ViewCompatRegistry.views;
            int isRtl = 0;
            if (view.getLayoutDirection() == 1) {
                isRtl = 1;
            }
            int swipeDirection = swipeDismissBehavior.e;
            // Direction 2 dismisses on a fling either way. Direction 0 needs rightward velocity in
            // left-to-right layouts and leftward velocity in right-to-left layouts, and direction
            // 1 is the reverse.
            if (swipeDirection == 2) {
                shouldDismiss = true;
            } else if (swipeDirection == 0) {
                if (isRtl != 0) {
                    shouldDismiss = xVelocity < 0.0f;
                } else {
                    shouldDismiss = xVelocity > 0.0f;
                }
            } else if (swipeDirection == 1) {
                if (isRtl != 0) {
                    shouldDismiss = xVelocity > 0.0f;
                } else {
                    shouldDismiss = xVelocity < 0.0f;
                }
            } else {
                shouldDismiss = false;
            }
            if (shouldDismiss) {
                // The exit side follows negative velocity, or otherwise the side the view
                // currently sits on. A view left of startLeft leaves by one width to the left.
                if (xVelocity < 0.0f) {
                    targetLeft = this.startLeft - width;
                } else if (view.getLeft() < this.startLeft) {
                    targetLeft = this.startLeft - width;
                } else {
                    targetLeft = this.startLeft + width;
                }
                dismissed = true;
            } else {
                targetLeft = this.startLeft;
            }
        } else {
            int left = view.getLeft();
            int startLeft = this.startLeft;
            int offset = left - startLeft;
            // The threshold is a fraction of the width rounded to whole pixels. Width 300 and
            // fraction 0.5 give 150, so an offset of -160 slides to startLeft - 300, while 140
            // snaps back.
            int threshold = Math.round(view.getWidth() * swipeDismissBehavior.f);
            if (Math.abs(offset) >= threshold) {
                if (xVelocity < 0.0f) {
                    targetLeft = startLeft - width;
                } else if (view.getLeft() < this.startLeft) {
                    targetLeft = this.startLeft - width;
                } else {
                    targetLeft = startLeft + width;
                }
                dismissed = true;
            } else {
                targetLeft = startLeft;
            }
        }
        // When settleCapturedViewAt returns false, a dismissed view is reported to the listener
        // right away, and an undismissed one needs nothing more.
        if (!swipeBehavior.a.settleCapturedViewAt(targetLeft, view.getTop())) {
            if (dismissed) {
                DismissListener listener = swipeBehavior.b;
                if (listener != null) {
                    listener.onDismiss(view);
                    return;
                }
                return;
            }
            return;
        }
        // Otherwise a runnable holding the behavior, the view and the dismissed flag is posted for
        // the next animation frame.
        d0_2 settleRunnable = new d0_2(swipeBehavior, view, dismissed, 1);
        WeakHashMap viewMap2 = ViewCompatRegistry.views;
        view.postOnAnimation(settleRunnable);
    }
}
