/*
 * The helper and both detectors are built lazily on the first touch and rebuilt when events come
 * from a different ImageView. Pinch and drag both feed apply(), which reads the current image
 * matrix, clamps the scale and offsets through ImageMatrixHelper.limitValue, writes the matrix
 * back and calls helper.update(). Every event is consumed, so the view gets no clicks of its own.
 */
package app.gestures;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;
import com.lanralin.snapmobileandroid.objects.HandlerTag;

import app.zoom.ImageMatrixHelper;

/**
 * Touch handling of the fullscreen image: pinch to zoom (1x to 4x), drag to pan when zoomed, and a
 * single tap that shows or hides the host's toolbar.
 */
public final class MediaTouchListener implements View.OnTouchListener {
    public final Context context;
    public final HandlerTag host;
    /**
     * Null until the first touch; its imageView tells which view the detectors were built for.
     */
    private ImageMatrixHelper helper;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public MediaTouchListener(Context context, HandlerTag host) {
        this.context = context;
        this.host = host;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        if (helper == null || helper.imageView != imageView) {
            // Set up on first touch, once the image is laid out in the view.
            Matrix start = new Matrix(imageView.getImageMatrix());
            helper = new ImageMatrixHelper(imageView, 1.0f, 4.0f);
            imageView.setImageMatrix(start);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The factor is relative to the previous scale event, so 1.1 means ten percent
                    // bigger than a moment ago. The offsets are zero, so only zoom happens, around
                    // the fingers' focus.
                    apply(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), 0, 0);
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Only an MMSFullscreenView host has a toolbar to toggle; with any other host
                    // the tap is consumed with no effect.
                    if (host instanceof MMSFullscreenView) {
                        ((MMSFullscreenView) host).toggleToolbar();
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // they are negated to move the image with the finger. A factor of 1 keeps the
                    // scale.
                    apply(1.0f, 0, 0, -distanceX, -distanceY);
                    return true;
                }
            });
        }
        // Both detectors see every event, so a two-finger pinch and a one-finger drag or tap can
        // each be recognised. Returning true keeps the rest of the gesture's events coming to this
        // listener.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void apply(float factor, float pivotX, float pivotY, float dx, float dy) {
        ImageView imageView = helper.imageView;
        // With no drawable there is nothing to transform yet.
        if (imageView.getDrawable() == null) {
            return;
        }
        Matrix matrix = new Matrix(imageView.getImageMatrix());
        float[] values = new float[9];
        matrix.getValues(values);
        // The scale is clamped first, then the offsets keep the image covering the view.
        float scale = helper.limitValue(Matrix.MSCALE_X, values[Matrix.MSCALE_X] * factor);
        // This turns the clamped absolute scale back into a step. For example, at scale 3.8 with
        // factor 1.1 the raw 4.18 is capped at 4.0 if that is the limit, so the matrix is scaled
        // by 4.0/3.8, about 1.053.
        float relative = scale / values[Matrix.MSCALE_X];
        matrix.postScale(relative, relative, pivotX, pivotY);
        matrix.postTranslate(dx, dy);
        imageView.setImageMatrix(matrix);
        // The values are read again because scaling about a pivot shifts the offsets too, and
        // those shifted offsets are the ones to limit.
        matrix.getValues(values);
        values[Matrix.MTRANS_X] = helper.limitValue(Matrix.MTRANS_X, values[Matrix.MTRANS_X]);
        values[Matrix.MTRANS_Y] = helper.limitValue(Matrix.MTRANS_Y, values[Matrix.MTRANS_Y]);
        matrix.setValues(values);
        imageView.setImageMatrix(matrix);
        helper.update();
    }
}
