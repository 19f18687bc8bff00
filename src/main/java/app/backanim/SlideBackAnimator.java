/*
 * Scales a view during a back gesture. The view's gravity side and whether the gesture comes from
 * that same side decide whether it widens or narrows. The view pivots on its gravity edge and
 * always loses some height. Direct children pivot on the opposite edge of the parent and get
 * counter-scales that keep their width-to-height ratio. BackAnimationEndListener calls
 * updateSlideProgress with progress 0 to restore the view after an animation.
 */
package app.backanim;

import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.animation.AnimationUtils;

public final class SlideBackAnimator extends BackAnimationBase {

    public final float offsetHeight;
    public final float offsetStart;
    public final float offsetWidth;

    public SlideBackAnimator(View view) {
        super(view);
        Resources resources = view.getResources();
        // These pixel offsets come from dimension resources; updateSlideProgress turns each into a
        // fraction of the current width or height.
        this.offsetWidth = resources.getDimension(2131165371);
        this.offsetStart = resources.getDimension(2131165370);
        this.offsetHeight = resources.getDimension(2131165372);
    }

    public final void updateSlideProgress(int gravity, float progress, boolean left) {
        // interpolated animation progress
        float interpolated = this.interpolator.getInterpolation(progress);
        View target = this.view;
        // resolve the horizontal gravity for the view's layout direction
        int horizontalGravity = Gravity.getAbsoluteGravity(gravity, target.getLayoutDirection()) & 3;
        boolean gravityLeft;
        if (horizontalGravity == 3) {
            gravityLeft = true;
        } else {
            gravityLeft = false;
        }

        boolean sameSide;
        // sameSide is true when the gesture's side flag matches the view's gravity side.
        if (left == gravityLeft) {
            sameSide = true;
        } else {
            sameSide = false;
        }

        int width = target.getWidth();
        int height = target.getHeight();
        float widthF = (float) width;

        // only scale once the view has a size
        if (!(widthF <= 0.0F)) {
            float heightF = (float) height;
            if (!(heightF <= 0.0F)) {
                float widthOffset = this.offsetWidth;
                widthOffset /= widthF;
                float startOffset = this.offsetStart;
                startOffset /= widthF;
                float heightOffset = this.offsetHeight;
                heightOffset /= heightF;
                // if the gravity is left, pivot is 0, else pivot is the width && set that pivot to the view
                float pivotX;
                // Pivoting on the gravity edge keeps that edge in place while the opposite edge
                // moves.
                if (gravityLeft) {
                    pivotX = 0.0F;
                } else {
                    pivotX = widthF;
                }

                target.setPivotX(pivotX);
                // scale the view horizontally
                float widthDelta = AnimationUtils.lerp(0.0F, sameSide ? startOffset : -widthOffset, interpolated);
                float scaleX = widthDelta + 1.0F;
                target.setScaleX(scaleX);

                // scale the height down
                float heightDelta = AnimationUtils.lerp(0.0F, heightOffset, interpolated);
                // Example: height 800, offsetHeight 40 and eased progress 0.5 give heightDelta
                // 0.025 and scaleY 0.975.
                float scaleY = 1.0F - heightDelta;
                target.setScaleY((scaleY));

                if (target instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) target;

                    for (int i = 0; i < group.getChildCount(); ++i) {
                        View child = group.getChildAt(i);
                        // set pivot points
                        float childPivotX;
                        // The child's pivot is the parent edge opposite the gravity side, in child
                        // coordinates: the parent's right edge when gravity is left, and the
                        // parent's left edge, at −child.getLeft(), otherwise.
                        if (gravityLeft) {
                            int rightGap = width - child.getRight();
                            childPivotX = (float) child.getWidth() + rightGap;
                        } else {
                            childPivotX = -child.getLeft();
                        }
                        child.setPivotX(childPivotX);

                        // The vertical pivot is the parent's top edge, in child coordinates.
                        child.setPivotY(-child.getTop());
                        // find child scaling and scale Y
                        float childScaleX;
                        if (sameSide) {
                            // Shrinking the child by the amount the parent grew nearly cancels it:
                            // with widthDelta 0.05 the net width scale is 1.05 × 0.95 = 0.9975.
                            childScaleX = 1.0F - widthDelta;
                        } else {
                            childScaleX = 1.0F;
                        }

                        float childScaleY;
                        if (scaleY != 0.0F) {
                            // Multiplying by scaleX / scaleY makes the child's net vertical scale,
                            // scaleY × childScaleY, equal its net horizontal scale, scaleX ×
                            // childScaleX, so the child keeps its aspect ratio.
                            float ratio = scaleX / scaleY;
                            childScaleY = ratio * childScaleX;
                        } else {
                            childScaleY = 1.0F;
                        }

                        child.setScaleX(childScaleX);
                        child.setScaleY(childScaleY);
                    }

                }
            }
        }
    }
}
