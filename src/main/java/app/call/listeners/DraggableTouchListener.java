/*
 * Handles touches on the call video panel in one of two modes chosen at construction. Mode 0 feeds
 * events to the panel's zoom and gesture detectors and keeps the call controls shown. Other modes
 * let the user drag the preview by shifting its layout margins, using a start point stored on the
 * panel between a down event and the moves that follow.
 */
package app.call.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.call.gestures.ZoomGestureHandler;

import org.linphone.call.CallActivity;

public final class DraggableTouchListener implements View.OnTouchListener {
    public final int mode;
    public final CallVideoPanel container;

    public DraggableTouchListener(CallVideoPanel container,
                                  int mode) {
        this.mode = mode;
        this.container = container;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        int action;
        int mode=this.mode;
        CallVideoPanel container=this.container;
        // Mode 0 forwards touches to the gesture detectors; any other mode drags the view.
        switch (mode) {
            case 0:
                ZoomGestureHandler zoomHandler = container.zoomHandler;
                if (zoomHandler != null) {
                    zoomHandler.detector.onTouchEvent(motionEvent);
                }
                container.gestureDetector.onTouchEvent(motionEvent);
                CallActivity callActivity = container.callActivity;
                if (callActivity != null) {
                    View controls = callActivity.controlsLayout;
                    if (controls != null) {
                        // A touch in mode 0 makes the controls visible (0 is View.VISIBLE) if they
                        // were hidden, and always reschedules their hiding afterwards.
                        if (controls.getVisibility() != 0) {
                            callActivity.showControls(true);
                        }
                        callActivity.scheduleControlsHide();
                    }
                }
                return true;
            default:
                action = motionEvent.getAction();
                // Action 0 is ACTION_DOWN and 2 is ACTION_MOVE; every other action is consumed
                // without moving anything.
                if (action != 0) {
                    if (action != 2) {
                        return true;
                    }
                    int x = (int) motionEvent.getX();
                    int y = (int) motionEvent.getY();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container.previewView.getLayoutParams();
                    // Clearing ALIGN_PARENT_BOTTOM (12) and ALIGN_PARENT_RIGHT (11) lets the
                    // margins position the view. Example: a down at x=40 and a move to x=55 with
                    // leftMargin 100 give leftMargin 115.
                    layoutParams.addRule(12, 0);
                    layoutParams.addRule(11, 0);
                    layoutParams.leftMargin = (x - container.touchStartX) + layoutParams.leftMargin;
                    layoutParams.topMargin = (y - container.touchStartY) + layoutParams.topMargin;
                    view.setLayoutParams(layoutParams);
                } else {
                    // Moves never update this start point. Because getX is relative to the touched
                    // view, which shifts with each move, the point stored at the down event is
                    // used for the whole drag.
                    container.touchStartX = (int) motionEvent.getX();
                    container.touchStartY = (int) motionEvent.getY();
                }
                return true;
        }
    }
}
