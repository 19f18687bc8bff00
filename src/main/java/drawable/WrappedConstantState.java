/*
 * Drawable constant state with two modes, chosen by which constructor ran and recorded in kind. In
 * mode 0 it forwards theme and configuration queries to a wrapped constant state, and each
 * newDrawable call puts a fresh copy from that state inside a new DrawableWrapperCompat. In mode 1
 * it holds one drawable and hands back that same instance.
 */
package drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapperCompat;

public final class WrappedConstantState extends Drawable.ConstantState {
    // 0 wraps another constant state, 1 holds a drawable that serves as its own state
    public int kind;
    /**
     * A Drawable.ConstantState when kind is 0 and a Drawable when kind is 1; each method casts it
     * by kind.
     */
    public final Object delegate;

    public WrappedConstantState(Drawable.ConstantState state) {
        this.kind = 0;
        this.delegate = state;
    }

    public WrappedConstantState(Drawable drawable) {
        this.kind = 1;
        this.delegate = drawable;
    }

    /**
     * The int argument is ignored, so this builds the same mode-1 state as the single-argument
     * constructor.
     */
    public WrappedConstantState(Drawable drawable, int unused) {
        this(drawable);
    }

    @Override
    public final boolean canApplyTheme() {
        switch (this.kind) {
            case 0:
                return ((Drawable.ConstantState) this.delegate).canApplyTheme();
            default:
                return super.canApplyTheme();
        }
    }

    @Override
    public final int getChangingConfigurations() {
        switch (this.kind) {
            case 0:
                return ((Drawable.ConstantState) this.delegate).getChangingConfigurations();
            default:
                // A held drawable reports no changing configurations.
                return 0;
        }
    }

    @Override
    public final Drawable newDrawable() {
        switch (this.kind) {
            case 0: {
                // Each call builds a new wrapper around a new drawable from the wrapped state, so
                // callers never share instances.
                DrawableWrapperCompat drawableWrapper = new DrawableWrapperCompat(null);
                drawableWrapper.setDrawable(((Drawable.ConstantState) this.delegate).newDrawable());
                return drawableWrapper;
            }
            default:
                // Every call returns the same held drawable object, not a copy.
                return (Drawable) this.delegate;
        }
    }

    @Override
    public final Drawable newDrawable(Resources resources) {
        switch (this.kind) {
            case 0: {
                DrawableWrapperCompat drawableWrapper = new DrawableWrapperCompat(null);
                drawableWrapper.setDrawable(((Drawable.ConstantState) this.delegate).newDrawable(resources));
                return drawableWrapper;
            }
            default:
                // The platform default calls newDrawable(), so mode 1 also returns the held
                // drawable here.
                return super.newDrawable(resources);
        }
    }

    @Override
    public final Drawable newDrawable(Resources resources, Resources.Theme theme) {
        switch (this.kind) {
            case 0: {
                DrawableWrapperCompat drawableWrapper = new DrawableWrapperCompat(null);
                drawableWrapper.setDrawable(((Drawable.ConstantState) this.delegate).newDrawable(resources, theme));
                return drawableWrapper;
            }
            default:
                return super.newDrawable(resources, theme);
        }
    }
}
