/*
 * Base for animator update listeners that change a MatrixHelper's image matrix, sharing a
 * nine-slot scratch array for reading matrix values.
 */
package app.animation;

import android.animation.ValueAnimator;

import app.zoom.MatrixHelper;

public abstract class MatrixUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final MatrixHelper target;
    public final float[] matrixValues;

    public MatrixUpdateListener(MatrixHelper target) {
        this.target = target;
        this.matrixValues = new float[9];
    }
}
