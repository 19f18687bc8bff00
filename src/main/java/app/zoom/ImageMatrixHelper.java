package app.zoom;

import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * A MatrixHelper that works on the view's own image matrix (scale type MATRIX): update() reads it
 * and its values, and writing matrix changes what the view draws.
 */
public class ImageMatrixHelper extends MatrixHelper {
    public Matrix matrix;
    private final float[] values = new float[9];

    public ImageMatrixHelper(ImageView imageView, float minScale, float maxScale) {
        super(imageView, minScale, maxScale);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        this.matrix = imageView.getImageMatrix();
    }

    public void update() {
        this.matrix = imageView.getImageMatrix();
        this.matrix.getValues(values);
    }

    public float[] getValues() {
        return values;
    }
}
