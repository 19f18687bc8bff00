package app.backanim;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import interpolation.InterpolatorFactory;
import motion.PhoneNumberValidator;

/**
 * Curve and durations are resolved once, when the object is built. 300, 150 and 100 are the
 * fallbacks passed for the large, medium and small durations.
 */
public abstract class BackAnimationBase {

    public final TimeInterpolator interpolator;
    public androidx.activity.b_2 backEvent;
    public final int largeDuration;
    public final int mediumDuration;
    public final int smallDuration;
    public final View view;

    public BackAnimationBase(View view) {
        this.view = view;
        Context context = view.getContext();
        this.interpolator = PhoneNumberValidator.resolveInterpolator(context, 2130969539, InterpolatorFactory.create(0.0F, 0.0F, 0.0F, 1.0F));
        this.largeDuration = PhoneNumberValidator.resolveDuration(context, 2130969522, 300);
        this.mediumDuration = PhoneNumberValidator.resolveDuration(context, 2130969527, 150);
        this.smallDuration = PhoneNumberValidator.resolveDuration(context, 2130969526, 100);
    }
}
