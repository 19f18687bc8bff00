/*
 * When an animation ends, clears the view's horizontal translation on a SlideBackAnimator and
 * reapplies slide progress zero with the stored gravity and side, which undoes the scaling the
 * gesture applied.
 */
package app.backanim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class BackAnimationEndListener extends AnimatorListenerAdapter {
    public final SlideBackAnimator slideAnimator;
    public final boolean left;
    public final int gravity;

    public BackAnimationEndListener(SlideBackAnimator slideAnimator, boolean left, int gravity) {
        this.slideAnimator = slideAnimator;
        this.left = left;
        this.gravity = gravity;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        SlideBackAnimator target = this.slideAnimator;
        // Translation is reset first so the view is back in place before its scales are
        // recomputed.
        target.view.setTranslationX(0.0F);
        target.updateSlideProgress(gravity, 0.0F, left);
    }
}
