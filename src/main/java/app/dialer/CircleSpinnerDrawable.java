/*
 * Drawable that paints a circle filled with a radial gradient. The radius and shader are rebuilt
 * whenever the bounds change, so the circle has radius 0 until bounds are set. Alpha and
 * color-filter requests have no effect.
 */
package app.dialer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CircleSpinnerDrawable extends Drawable {

    /**
     * With null positions, the ten colors are spaced evenly at ninths of the radius. The fill is
     * therefore solid out to 7/9, fades out by 8/9 and is transparent beyond that.
     */
    public static final int[] GRADIENT_COLORS = {
            Color.rgb(0x1A, 0x73, 0xE8),
            Color.rgb(0x1A, 0x73, 0xE8),
            Color.rgb(0x1A, 0x73, 0xE8),
            Color.rgb(0x1A, 0x73, 0xE8),
            Color.rgb(0x1A, 0x73, 0xE8),
            Color.rgb(0x1A, 0x73, 0xE8),
            Color.rgb(0x1A, 0x73, 0xE8),
            Color.rgb(0x1A, 0x73, 0xE8),
            0x00000000,
            0x00000000
    };
    public final Paint paint = new Paint();

    public float radius = 0.0f;

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The circle is centered at (radius, radius), so it is drawn from the canvas origin rather
        // than from the bounds' left and top offsets.
        canvas.drawCircle(radius, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Intentionally left blank
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // Intentionally left blank
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        // The radius is half the smaller side, e.g. 100 by 60 bounds give radius 30, the largest
        // circle that fits.
        radius = Math.min(bounds.width(), bounds.height()) / 2.0f;
        paint.setShader(new RadialGradient(radius, radius, radius, GRADIENT_COLORS, null, Shader.TileMode.CLAMP));
    }
}
