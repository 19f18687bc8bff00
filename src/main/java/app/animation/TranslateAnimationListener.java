/*
 * Pans the image view's matrix toward the animated translateX and translateY values, each passed
 * through limitValue first.
 */
package app.animation;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.widget.ImageView;

import app.zoom.MatrixHelper;

public final class TranslateAnimationListener extends MatrixUpdateListener {
    public TranslateAnimationListener(MatrixHelper target) { super(target); }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        final MatrixHelper t = this.target;
        final ImageView imageView = t.imageView;
        final Matrix m = imageView.getImageMatrix();
        m.getValues(matrixValues);
        // Slots 2 and 5 are the matrix's MTRANS_X and MTRANS_Y; subtracting turns an absolute
        // target into a relative step, so current x 10 and target 25 post 15.
        float deltaX = t.limitValue(2, (Float) animation.getAnimatedValue("translateX")) - matrixValues[2];
        float deltaY = t.limitValue(5, (Float) animation.getAnimatedValue("translateY")) - matrixValues[5];
        m.postTranslate(deltaX, deltaY);
        imageView.invalidate();
    }
}
