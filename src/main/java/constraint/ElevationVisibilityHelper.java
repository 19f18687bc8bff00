/*
 * Base class for constraint-layout helpers that push their own visibility and elevation onto the
 * views they reference. init reads the layout attributes to decide which of the two to forward.
 * onAttachedToWindow copies the chosen values once onto each referenced view found under a parent
 * ConstraintLayout. The setElevation and setVisibility overrides reapply layout features whenever
 * either value changes later. Subclasses must supply onMeasure for the virtual layout widget.
 */
package constraint;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.constraintlayout.widget.ConstraintHelper;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.R;

public abstract class ElevationVisibilityHelper extends ConstraintHelper {
    /**
     * Set only by init from the styled attributes; both stay false when the helper is built
     * without attributes.
     */
    public boolean useElevation;
    public boolean useVisibility;

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        if (attrs != null) {
            // Only attributes actually present in attrs are visited, so a flag stays false for any
            // attribute the layout omits.
            TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.ConstraintLayout_Layout);
            int indexCount = obtainStyledAttributes.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int index = obtainStyledAttributes.getIndex(i);
                // Index 6 turns on visibility forwarding, index 22 elevation forwarding
                if (index == 6) {
                    this.useVisibility = true;
                } else if (index == 22) {
                    this.useElevation = true;
                }
            }
            // Recycling must come after the loop, because the indices cannot be read once the
            // array has been returned to the pool.
            obtainStyledAttributes.recycle();
        }
    }

    @Override
    protected final void applyLayoutFeaturesInConstraintSet(ConstraintLayout constraintLayout) {
        // Final, so building a constraint set applies the same forwarding as a live layout and
        // subclasses cannot change that.
        applyLayoutFeatures(constraintLayout);
    }

    public abstract void onMeasure(androidx.constraintlayout.core.widgets.VirtualLayout widget, int widthSpec, int heightSpec);

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // When neither feature was enabled, the parent lookup is skipped entirely.
        if (this.useVisibility || this.useElevation) {
            ViewParent parent = getParent();
            if (parent instanceof ConstraintLayout) {
                ConstraintLayout constraintLayout = (ConstraintLayout) parent;
                int visibility = getVisibility();
                float elevation = getElevation();
                // mIds holds the referenced view ids and mCount how many of them are valid; an id
                // with no matching child is skipped.
                for (int i = 0; i < this.mCount; i++) {
                    View view = constraintLayout.getViewById(this.mIds[i]);
                    if (view != null) {
                        if (this.useVisibility) {
                            view.setVisibility(visibility);
                        }
                        // Adds on top of each view's current translationZ: helper elevation 4 and
                        // a view at 2 leave the view at 6. Zero or negative elevation leaves the
                        // views untouched.
                        if (this.useElevation && elevation > 0.0f) {
                            view.setTranslationZ(view.getTranslationZ() + elevation);
                        }
                    }
                }
            }
        }
    }

    public ElevationVisibilityHelper(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void setElevation(float f) {
        // Reapplies at once only when already attached under a ConstraintLayout; otherwise
        // onAttachedToWindow picks the value up.
        super.setElevation(f);
        ViewParent parent = getParent();
        if (parent != null && (parent instanceof ConstraintLayout)) {
            applyLayoutFeatures((ConstraintLayout) parent);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Same as setElevation: the new visibility reaches the referenced views now only if the
        // parent is already a ConstraintLayout.
        super.setVisibility(visibility);
        ViewParent parent = getParent();
        if (parent != null && (parent instanceof ConstraintLayout)) {
            applyLayoutFeatures((ConstraintLayout) parent);
        }
    }
}
