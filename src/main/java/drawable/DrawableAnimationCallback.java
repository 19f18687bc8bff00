package drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

import compat.DrawableTint;
import widget.ButtonIconAnimation;
import widget.TintableButton;

/**
 * Keeps the animated icon tinted from the button's tint list, which may be null, in which case
 * nothing is done.
 */
public final class DrawableAnimationCallback extends Animatable2.AnimationCallback {
    public final ButtonIconAnimation target;

    public DrawableAnimationCallback(ButtonIconAnimation animation) {
        this.target = animation;
    }

    /**
     * Reapplies the full tint list at the end so later state changes still pick the right color.
     */
    @Override
    public final void onAnimationEnd(Drawable drawable) {
        ColorStateList colorStateList = this.target.button.buttonTintList;
        if (colorStateList != null) {
            DrawableTint.setTintList(drawable, colorStateList);
        }
    }

    /**
     * At start only the single color for the button's current state is set, falling back to the
     * list's default color.
     */
    @Override
    public final void onAnimationStart(Drawable drawable) {
        TintableButton button = this.target.button;
        ColorStateList colorStateList = button.buttonTintList;
        if (colorStateList != null) {
            DrawableTint.setTint(drawable, colorStateList.getColorForState(button.currentState, colorStateList.getDefaultColor()));
        }
    }
}
