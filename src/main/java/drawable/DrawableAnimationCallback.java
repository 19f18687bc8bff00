/*
 * Keeps an animated checkbox button drawable's tint in step with the checkbox's button tint list.
 * When the animation starts, the drawable gets one color resolved for the checkbox's current
 * drawable state. When it ends, the full state list is set again so later state changes recolor
 * it. With no tint list, neither callback changes anything.
 */
package drawable;

import android.content.res.ColorStateList;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class DrawableAnimationCallback extends Animatable2.AnimationCallback {
    public final MaterialCheckBox target;

    public DrawableAnimationCallback(MaterialCheckBox animation) {
        this.target = animation;
    }

    @Override
    public final void onAnimationEnd(Drawable drawable) {
        ColorStateList colorStateList = this.target.getButtonTintList();
        if (colorStateList != null) {
            DrawableCompat.setTintList(drawable, colorStateList);
        }
    }

    @Override
    public final void onAnimationStart(Drawable drawable) {
        MaterialCheckBox button = this.target;
        ColorStateList colorStateList = button.getButtonTintList();
        if (colorStateList != null) {
            // Uses the list's default color when no entry matches the current state.
            DrawableCompat.setTint(drawable, colorStateList.getColorForState(button.getDrawableState(), colorStateList.getDefaultColor()));
        }
    }
}
