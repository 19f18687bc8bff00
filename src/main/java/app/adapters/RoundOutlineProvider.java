/*
 * Outline provider that gives a view rounded corners for types 0 and 1. For any other type it
 * copies the outline of the chip drawable from owner, which must then be a Chip.
 */
package app.adapters;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

public final class RoundOutlineProvider extends ViewOutlineProvider {
    public final int type;
    public final Object owner;

    public RoundOutlineProvider(int type, Object owner) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch (type) {
            case 0:
                // Radius 24 pixels over the view's full bounds: a 100 by 40 view gets the rect
                // from 0,0 to 100,40 with those corners. Type 1 is identical.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 24);
                return;
            case 1:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), 24);
                return;
            default:
                {
                    // Use the chip drawable's outline, or none when there is no drawable
                    Drawable drawable = ((Chip) owner).getChipDrawable();
                    if (drawable != null) {
                        drawable.getOutline(outline);
                    } else {
                        // Alpha 0 makes the empty outline transparent, so the view casts no
                        // shadow.
                        outline.setAlpha(0.0F);
                    }
                    return;
                }
        }
    }
}
