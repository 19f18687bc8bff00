/*
 * Reads the theme's elevation overlay settings once per context and uses them to tint surface
 * colours. The constructor resolves an overlay colour, an accent colour and the surface colour.
 * adjustColor later blends the overlay into colours that match that surface, scaled by a length
 * converted through the display density.
 */
package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

public final class ThemeTint {
    /**
     * Math.round(5.1) gives 5, which is used as the alpha of the accent layer, so the accent is
     * almost transparent.
     */
    public static final int shadowSize = (int)Math.round(5.1000000000000005);
    public final boolean enabled;
    public final int accentColor;
    public final int lowColor;
    public final int highColor;
    public final float density;

    public ThemeTint(Context context) {
        super();
        this.enabled = MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false);
        TypedValue lowValue = MaterialAttributes.resolve(context, R.attr.elevationOverlayColor);
        Integer resolved;
        // Each attribute is read the same way: an unresolved attribute gives 0, a resource id is
        // looked up as a colour, and otherwise the inline data is the colour.
        if(lowValue == null) {
            resolved = null;
        }
        else if(lowValue != null && lowValue.resourceId != 0) {
            resolved = Integer.valueOf(ContextCompat.getColor(context, lowValue.resourceId));
        }
        else {
            resolved = Integer.valueOf(lowValue.data);
        }

        int low = resolved == null ? 0 : ((int)resolved);
        this.lowColor = low;
        TypedValue accentValue = MaterialAttributes.resolve(context, R.attr.elevationOverlayAccentColor);
        if(accentValue == null) {
            resolved = null;
        }
        else if(accentValue != null && accentValue.resourceId != 0) {
            resolved = Integer.valueOf(ContextCompat.getColor(context, accentValue.resourceId));
        }
        else {
            resolved = Integer.valueOf(accentValue.data);
        }

        // An unresolved accent ends up as 0, which adjustColor treats as no accent.
        int accent = resolved == null ? 0 : resolved.intValue();
        this.accentColor = accent;
        TypedValue highValue = MaterialAttributes.resolve(context, R.attr.colorSurface);
        if(highValue == null) {
            resolved = null;
        }
        else if(highValue.resourceId == 0) {
            resolved = Integer.valueOf(highValue.data);
        }
        else {
            resolved = Integer.valueOf(ContextCompat.getColor(context, highValue.resourceId));
        }

        int high = resolved == null ? 0 : ((int)resolved);
        this.highColor = high;
        this.density = context.getResources().getDisplayMetrics().density;
    }

    // Blends the low colour over opaque high-coloured surfaces, more strongly the larger the length.
    public final int adjustColor(int color, float lengthPx) {
        // The match ignores color's own alpha; colours other than the surface pass through
        // unchanged.
        if(this.enabled && ColorUtils.setAlphaComponent(color, 0xFF) == this.highColor) {
            float dens = this.density;
            float fraction = 0.0f;
            if(!(dens <= 0.0f) && !(lengthPx <= 0.0f)) {
                // Example: density 2 and length 8 give ln(1 + 4) ≈ 1.609, times 4.5 plus 2 is
                // 9.24, so fraction ≈ 0.092. A zero or negative density or length leaves fraction
                // at 0, which also skips the accent layer.
                fraction = (((float)Math.log1p(lengthPx / dens)) * 4.5f + 2.0f) / 100.0f;
                if(fraction > 1.0f) {
                    fraction = 1.0f;
                }
            }

            int alpha = Color.alpha(color);
            int blended = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 0xFF), this.lowColor, fraction);
            if(fraction > 0.0f) {
                int accentColor = this.accentColor;
                if(accentColor != 0) {
                    blended = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(accentColor, ThemeTint.shadowSize), blended);
                }
            }

            // The blend is done on the opaque colour, and then the caller's original alpha is put
            // back.
            color = ColorUtils.setAlphaComponent(blended, alpha);
        }

        return color;
    }
}
