/*
 * Outline provider that gives a view a fixed 60 by 60 pixel oval from its top-left corner,
 * whatever the view's size. Both shape values produce the same oval.
 */
package app.dialer;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class CircleOutlineProvider
extends ViewOutlineProvider {
    public final int shape;

    public CircleOutlineProvider(int n) {
        this.shape = n;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        switch (shape) {
            case 0: {
                outline.setOval(0, 0, 60, 60);
                return;
            }
            default: {
                outline.setOval(0, 0, 60, 60);
                return;
            }
        }
    }
}
