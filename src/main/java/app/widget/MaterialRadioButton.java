package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import X.b_2;

import app.logging.AppUtils;

import attrs.StyleableAttrs;

import color.ColorBlender;

import styling.ConnectionUtils;

import theme.ThemeOverlays;

/**
 * Radio button whose tint can come from an explicit attribute or from a list built from theme
 * colors on demand.
 */
public final class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Row order matters: entry i of this table pairs with colors[i] in
     * getMaterialThemeColorsTintList, so reordering rows changes which color each state gets.
     */
    public static final int[][] STATES = {{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
    public ColorStateList materialThemeTintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // The context is wrapped before super runs, so the view and the getContext call below see
        // the overlaid theme.
        super(ThemeOverlays.wrap(context, attrs, 2130969656, 2132018286), attrs, 0);
        Context context2 = getContext();
        // Index 0 holds an explicit tint and index 1 the theme-colors flag; the array is recycled
        // right after both reads.
        TypedArray obtainTintedStyledAttributes = ConnectionUtils.obtainStyledAttributes(context2, attrs, StyleableAttrs.MATERIAL_RADIO_BUTTON, 2130969656, 2132018286);
        if (obtainTintedStyledAttributes.hasValue(0)) {
            b_2.c(this, AppUtils.resolveColorStateListFromArray(context2, obtainTintedStyledAttributes, 0));
        }
        this.useMaterialThemeColors = obtainTintedStyledAttributes.getBoolean(1, false);
        obtainTintedStyledAttributes.recycle();
    }

    /**
     * Built once and cached; theme colors resolved later are not picked up until the field is
     * cleared.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialThemeTintList == null) {
            int[][] states = STATES;
            int[] colors = new int[states.length];
            int activeColor = ColorBlender.resolveColor(this, 2130968854);
            int inactiveColor = ColorBlender.resolveColor(this, 2130968873);
            int baseColor = ColorBlender.resolveColor(this, 2130968896);
            // Row 0 gets the active color at full weight, row 1 the inactive color at 0.54, and
            // rows 2 and 3 the inactive color at 0.38.
            colors[0] = ColorBlender.blend(baseColor, 1.0f, activeColor);
            colors[1] = ColorBlender.blend(baseColor, 0.54f, inactiveColor);
            colors[2] = ColorBlender.blend(baseColor, 0.38f, inactiveColor);
            colors[3] = ColorBlender.blend(baseColor, 0.38f, inactiveColor);
            this.materialThemeTintList = new ColorStateList(states, colors);
        }
        return this.materialThemeTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applies the theme list only when no tint is set, so an explicit tint from attributes
        // wins over the flag.
        if (this.useMaterialThemeColors && b_2.a(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    /**
     * Passing false clears the tint to null rather than restoring any tint read in the
     * constructor.
     */
    public void setUseMaterialThemeColors(boolean use) {
        this.useMaterialThemeColors = use;
        if (use) {
            b_2.c(this, getMaterialThemeColorsTintList());
        } else {
            b_2.c(this, null);
        }
    }
}
