package app.call.listeners;

// Touch state of the call screen's video views: the remote video zooms with a pinch and a double
// tap resets it, the local preview is dragged from where the finger went down.

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.call.gestures.ZoomGestureHandler;

import org.linphone.call.CallActivity;

public final class CallVideoPanel {
    public final CallActivity callActivity;
    public final View previewView;
    public final ZoomGestureHandler zoomHandler;
    public final GestureDetector gestureDetector;
    /**
     * Where the finger went down; the preview drag is measured from this point.
     */
    public int touchStartX;
    public int touchStartY;

    public CallVideoPanel(CallActivity callActivity, View remoteVideo, View previewView) {
        this.callActivity = callActivity;
        this.previewView = previewView;
        // Zooms the remote video; its detector needs the touch events fed to it.
        this.zoomHandler = new ZoomGestureHandler(callActivity, remoteVideo);
        this.gestureDetector = new GestureDetector(callActivity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap undoes any pinch zoom. Returning true consumes the tap.
                zoomHandler.reset();
                return true;
            }
        });
    }
}
