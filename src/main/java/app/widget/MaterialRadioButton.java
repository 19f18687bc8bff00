/*
 * Radio button that applies a Material theme overlay and, when asked, tints its button with theme
 * colours. The constructor reads an optional button tint and the theme-colours flag from the
 * styled attributes. onAttachedToWindow applies the theme tint only when the flag is set and no
 * tint exists yet, and setUseMaterialThemeColors applies the tint or clears it. The theme tint
 * list is built once and cached.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import androidx.core.widget.CompoundButtonCompat;

import app.logging.AppUtils;


import com.google.android.material.color.MaterialColors;

import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class MaterialRadioButton extends AppCompatRadioButton {
    /**
     * Four state sets, paired in order with the four colours built in
     * getMaterialThemeColorsTintList; a negated entry matches when that state is absent.
     */
    public static final int[][] STATES = {{16842910, 16842912}, {16842910, -16842912}, {-16842910, 16842912}, {-16842910, -16842912}};
    public ColorStateList materialThemeTintList;
    public boolean useMaterialThemeColors;

    public MaterialRadioButton(Context context, AttributeSet attrs) {
        // The context is wrapped before super runs, so getContext afterwards returns the themed
        // context used for the attribute lookup.
        super(MaterialThemeOverlay.wrap(context, attrs, com.google.android.material.R.attr.radioButtonStyle, 2132018286), attrs, com.google.android.material.R.attr.radioButtonStyle);
        Context context2 = getContext();
        TypedArray obtainTintedStyledAttributes = ThemeEnforcement.obtainStyledAttributes(context2, attrs, com.google.android.material.R.styleable.MaterialRadioButton, com.google.android.material.R.attr.radioButtonStyle, 2132018286);
        // Index 0 of the styled array is an optional button tint; index 1, the theme-colours flag,
        // defaults to false.
        if (obtainTintedStyledAttributes.hasValue(0)) {
            CompoundButtonCompat.setButtonTintList(this, AppUtils.resolveColorStateListFromArray(context2, obtainTintedStyledAttributes, 0));
        }
        this.useMaterialThemeColors = obtainTintedStyledAttributes.getBoolean(1, false);
        // The typed array is recycled once both values have been read.
        obtainTintedStyledAttributes.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Built on first use and cached, so the theme colours are resolved once per view.
        if (this.materialThemeTintList == null) {
            int[][] states = STATES;
            int[] colors = new int[states.length];
            int activeColor = MaterialColors.getColor(this, com.google.android.material.R.attr.colorControlActivated);
            int inactiveColor = MaterialColors.getColor(this, com.google.android.material.R.attr.colorOnSurface);
            int baseColor = MaterialColors.getColor(this, com.google.android.material.R.attr.colorSurface);
            // Each colour layers the activated or on-surface colour over the surface colour at an
            // alpha: full strength for checked and enabled, 0.54 for unchecked and enabled, and
            // 0.38 for both disabled states.
            colors[0] = MaterialColors.layer(baseColor, activeColor, 1.0f);
            colors[1] = MaterialColors.layer(baseColor, inactiveColor, 0.54f);
            colors[2] = MaterialColors.layer(baseColor, inactiveColor, 0.38f);
            colors[3] = MaterialColors.layer(baseColor, inactiveColor, 0.38f);
            this.materialThemeTintList = new ColorStateList(states, colors);
        }
        return this.materialThemeTintList;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A tint set explicitly before attach takes priority over the theme colours.
        if (this.useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean use) {
        this.useMaterialThemeColors = use;
        if (use) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Passing false clears the button tint entirely; it does not restore the tint read in
            // the constructor.
            CompoundButtonCompat.setButtonTintList(this, null);
        }
    }
}
