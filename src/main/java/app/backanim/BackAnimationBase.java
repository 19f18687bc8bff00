/*
 * Holds a view together with motion values taken from its theme, which the back-gesture animators
 * that extend it share. Subclasses pass gesture progress through the interpolator and can use the
 * three durations when they build animations.
 */
package app.backanim;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import androidx.activity.BackEventCompat;
import androidx.core.view.animation.PathInterpolatorCompat;

import com.google.android.material.R;
import com.google.android.material.motion.MotionUtils;

public abstract class BackAnimationBase {

    public final TimeInterpolator interpolator;
    public BackEventCompat backEvent;
    public final int largeDuration;
    public final int mediumDuration;
    public final int smallDuration;
    public final View view;

    public BackAnimationBase(View view) {
        this.view = view;
        Context context = view.getContext();
        // If the theme defines no standard-decelerate easing, this falls back to a cubic curve
        // with control points (0,0) and (0,1).
        this.interpolator = MotionUtils.resolveThemeInterpolator(context, R.attr.motionEasingStandardDecelerateInterpolator, PathInterpolatorCompat.create(0.0F, 0.0F, 0.0F, 1.0F));
        // Each duration takes the theme value when one is defined and otherwise the literal
        // default: 300, 150 or 100 milliseconds.
        this.largeDuration = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationMedium2, 300);
        this.mediumDuration = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort3, 150);
        this.smallDuration = MotionUtils.resolveThemeDuration(context, R.attr.motionDurationShort2, 100);
    }
}
