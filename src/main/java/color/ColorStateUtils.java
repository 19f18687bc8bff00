/*
 * Static helpers for state-based colors: fixed state sets, a color lookup with doubled alpha, a
 * null-safe ColorStateList, and a test for an enabled, interactive state set.
 */
package color;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public abstract class ColorStateUtils {

    public static final int[] PRESSED_STATE = {android.R.attr.state_pressed};

    public static final int[] FOCUSED_STATE = {android.R.attr.state_focused};

    public static final int[] SELECTED_PRESSED_STATE = {
            android.R.attr.state_selected, android.R.attr.state_pressed
    };

    public static final int[] SELECTED_STATE = {android.R.attr.state_selected};

    public static int getAlphaAdjustedColor(ColorStateList colorStateList, int[] stateSet) {
        // A null list gives color 0, which stays 0. Alpha 64 becomes 128, and alpha 200 becomes
        // 255.
        int baseColor =
                colorStateList != null
                        ? colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor())
                        : 0;
        // Doubles the alpha of the state color, capped at fully opaque.
        return ColorUtils.setAlphaComponent(baseColor, Math.min(Color.alpha(baseColor) * 2, 255));
    }

    public static ColorStateList orDefaultColorStateList(ColorStateList colorStateList) {
        // A null list becomes one that holds color 0 for every state.
        return colorStateList != null ? colorStateList : ColorStateList.valueOf(0);
    }

    /**
     * True only when state_enabled and at least one of focused, pressed or hovered appear:
     * {enabled, pressed} gives true, while {pressed} alone or an empty set gives false.
     */
    public static boolean isEnabledAndActive(int[] stateSet) {
        boolean enabled = false;
        boolean active = false;
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                enabled = true;
            } else if (state == android.R.attr.state_focused
                    || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                active = true;
            }
        }
        return enabled && active;
    }
}
