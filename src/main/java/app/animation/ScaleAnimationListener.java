/*
 * Animates zoom by turning each animated Float into a scale change of the image view's matrix
 * about a fixed pivot point. After scaling, it has the helper recompute its values and passes the
 * translation through limitValue before redrawing.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.widget.ImageView;

import app.zoom.ImageMatrixHelper;
import app.zoom.MatrixHelper;

public final class ScaleAnimationListener extends MatrixUpdateListener {
    public final float pivotX;
    public final float pivotY;

    public ScaleAnimationListener(MatrixHelper target, float pivotX, float pivotY) {
        super(target);
        this.pivotX = pivotX;
        this.pivotY = pivotY;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final MatrixHelper t = this.target;
        final ImageView imageView = t.imageView;
        // With no drawable there is nothing to scale, so the frame is skipped.
        if (imageView.getDrawable() == null) {
            return;
        }
        final Matrix m = imageView.getImageMatrix();
        m.getValues(matrixValues);
        float targetScale = t.limitValue(Matrix.MSCALE_X, (Float) animation.getAnimatedValue());
        // The matrix holds an absolute scale, so the ratio is applied: current scale 2 and target
        // 3 give a postScale of 1.5, which lands on 3.
        float deltaScale = targetScale / matrixValues[Matrix.MSCALE_X];
        m.postScale(deltaScale, deltaScale, pivotX, pivotY);
        // The target must be an ImageMatrixHelper here, otherwise this cast throws
        // ClassCastException.
        ImageMatrixHelper zoomHelper = (ImageMatrixHelper) t;
        zoomHelper.update();
        final float[] calculatedValues = zoomHelper.getValues();
        // adjust the values to keep it inside the bounds
        calculatedValues[Matrix.MTRANS_X] = zoomHelper.limitValue(Matrix.MTRANS_X, calculatedValues[Matrix.MTRANS_X]);
        calculatedValues[Matrix.MTRANS_Y] = zoomHelper.limitValue(Matrix.MTRANS_Y, calculatedValues[Matrix.MTRANS_Y]);
        zoomHelper.matrix.setValues(calculatedValues);
        imageView.invalidate();
    }
}
