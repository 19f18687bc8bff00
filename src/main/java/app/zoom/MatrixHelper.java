package app.zoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Keeps a zoomable ImageView's image matrix in bounds: the scale between minScale and maxScale,
 * and the offsets so the image covers the view, or stays centred where it is smaller.
 */
public class MatrixHelper {
    public final ImageView imageView;
    public final float minScale;
    public final float maxScale;

    public MatrixHelper(ImageView imageView, float minScale, float maxScale) {
        this.imageView = imageView;
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    /** Clamps a value meant for slot index of the image matrix (scale or translation). */
    public float limitValue(int index, float value) {
        Drawable drawable = imageView.getDrawable();
        float[] current = new float[9];
        imageView.getImageMatrix().getValues(current);
        switch (index) {
            case Matrix.MSCALE_X:
            case Matrix.MSCALE_Y:
                return Math.max(minScale, Math.min(maxScale, value));
            case Matrix.MTRANS_X:
                return drawable == null ? value : limitOffset(value,
                        drawable.getIntrinsicWidth() * current[Matrix.MSCALE_X], imageView.getWidth());
            case Matrix.MTRANS_Y:
                return drawable == null ? value : limitOffset(value,
                        drawable.getIntrinsicHeight() * current[Matrix.MSCALE_Y], imageView.getHeight());
            default:
                return value;
        }
    }

    private static float limitOffset(float offset, float content, float view) {
        if (content <= view) {
            return (view - content) / 2f;
        }
        return Math.max(view - content, Math.min(0f, offset));
    }
}
