package app.call.gestures;

// Pinch zoom of the remote video in the call screen, between its own size and four times it.

import android.content.Context;
import android.view.ScaleGestureDetector;
import android.view.View;

public final class ZoomGestureHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final ScaleGestureDetector detector;
    public final View videoView;
    public float zoomFactor = 1f;

    public ZoomGestureHandler(Context context, View videoView) {
        this.videoView = videoView;
        // The detector only sees touch events that are passed to it.
        this.detector = new ScaleGestureDetector(context, this);
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleDetector) {
        // Each scale event multiplies the zoom, which is then clamped to 1–4. For example, 3.5 ×
        // 1.2 = 4.2 gives 4, and 1 × 0.8 stays at 1.
        zoomFactor = Math.max(1f, Math.min(zoomFactor * scaleDetector.getScaleFactor(), 4f));
        // The pivot is placed at the pinch focus, so the video grows around the fingers.
        videoView.setPivotX(scaleDetector.getFocusX());
        videoView.setPivotY(scaleDetector.getFocusY());
        videoView.setScaleX(zoomFactor);
        videoView.setScaleY(zoomFactor);
        return true;
    }

    /** Back to the video's own size. */
    public void reset() {
        // The pivot stays where the last pinch left it, which has no effect at scale 1.
        zoomFactor = 1f;
        videoView.setScaleX(1f);
        videoView.setScaleY(1f);
    }
}
