/*
 * Shrinks a view toward its bottom edge as back-gesture progress grows, turning fixed pixel
 * amounts into fractions of the view's current size. The view's direct children get a compensating
 * vertical scale so their content keeps its proportions. updateProgress sets the scales directly
 * during the gesture, and createAnimator builds the animation that returns the view and children
 * to unit scale.
 */
package app.backanim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.google.android.material.animation.AnimationUtils;

public final class ScaleBackAnimator extends BackAnimationBase {

    public final float scaleHeight;
    public final float scaleWidth;

    public ScaleBackAnimator(View view) {
        super(view);
        Resources resources = this.view.getResources();
        // These pixel amounts come from dimension resources; updateProgress divides them by the
        // view's current width and height.
        this.scaleWidth = resources.getDimension(2131165366);
        this.scaleHeight = resources.getDimension(2131165367);
    }

    public final AnimatorSet createAnimator() {
        AnimatorSet set = new AnimatorSet();
        Property property = View.SCALE_X;
        // With a single value, the animator runs from the property's current value to 1.0.
        float[] scaleXValues = new float[]{1.0F};
        View target = this.view;
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, property, scaleXValues);
        property = View.SCALE_Y;
        float[] scaleYValues = new float[]{1.0F};
        set.playTogether(scaleXAnimator, ObjectAnimator.ofFloat(target, property, scaleYValues));
        // Only direct children get a Y animator, matching updateProgress, which changes only their
        // vertical scale.
        if (target instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) target;

            for (int i = 0; i < group.getChildCount(); ++i) {
                float[] childValues = new float[]{1.0F};
                // Each playTogether call adds this child's animator to the set alongside the ones
                // already added.
                set.playTogether(ObjectAnimator.ofFloat(group.getChildAt(i), View.SCALE_Y, childValues));
            }
        }

        set.setInterpolator(new FastOutSlowInInterpolator());
        return set;
    }

    public final void updateProgress(float progress) {
        // The shrink fraction for raw progress p is lerp(0, amount / size, eased p).
        float interpolated = this.interpolator.getInterpolation(progress);
        View target = this.view;
        float width = (float) target.getWidth();
        float height = (float) target.getHeight();
        // A view that has not been laid out is left untouched, which also avoids dividing by a
        // zero size.
        if (!(width <= 0.0F) && !(height <= 0.0F)) {
            float widthRatio = this.scaleWidth / width;
            float heightRatio = this.scaleHeight / height;
            float widthShrink = AnimationUtils.lerp(0.0F, widthRatio, interpolated);
            float heightShrink = AnimationUtils.lerp(0.0F, heightRatio, interpolated);
            // Example: scaleWidth 48 px, width 480 and eased progress 0.5 give widthRatio 0.1,
            // widthShrink 0.05 and scaleX 0.95.
            float scaleX = (1.0F - widthShrink);
            float scaleY = (1.0F - heightShrink);
            target.setScaleX(scaleX);
            // With the pivot on the bottom edge, the bottom stays fixed and the top moves down as
            // scaleY drops.
            target.setPivotY(height);
            target.setScaleY((scaleY));
            if (target instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) target;
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    // The pivot sits at the parent's top in the child's own coordinates. Scaling
                    // by scaleX / scaleY makes the child's net vertical scale equal the parent's
                    // horizontal scale: with scaleX 0.95 and scaleY 0.9 the child gets 1.0556, and
                    // 0.9 × 1.0556 = 0.95.
                    child.setPivotY(-child.getTop());
                    float childScale;
                    // This guard stops a fully collapsed view from causing a division by zero.
                    if (scaleY != 0.0F) {
                        childScale = scaleX / scaleY;
                    } else {
                        childScale = 1.0F;
                    }
                    child.setScaleY(childScale);
                }

            }
        }
    }
}
