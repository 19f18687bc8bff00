package app.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * Second-stage image shrinker for media that is still over the MMS/chat size limit after the plain
 * JPEG encode: decodes a path (plain, file:// or content://) down to at most 816x612, upright.
 */
public final class ImageCompressor {
    private static final float MAX_WIDTH = 816.0f;
    private static final float MAX_HEIGHT = 612.0f;
    private static ImageCompressor instance;
    private final Context context;

    private ImageCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so threads calling at once share one instance; only the first call's Context is
     * used, and later ones are ignored.
     */
    public static synchronized ImageCompressor getInstance(Context context) {
        if (instance == null) {
            instance = new ImageCompressor(context);
        }
        return instance;
    }

    public Bitmap compress(String path) {
        Uri uri = Uri.parse(path);
        boolean content = "content".equals(uri.getScheme());
        String file = "file".equals(uri.getScheme()) ? uri.getPath() : path;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(content, uri, file, options);
            int height = options.outHeight;
            int width = options.outWidth;
            // A width or height of zero or less means the bounds pass could not read the image.
            if (width <= 0 || height <= 0) {
                return null;
            }
            // Keeps the aspect ratio while fitting the longer side inside the bounds.
            float ratio = (float) width / height;
            float maxRatio = MAX_WIDTH / MAX_HEIGHT;
            int targetWidth = width;
            int targetHeight = height;
            // A portrait 3000x4000 image has ratio 0.75, below 816/612, so it becomes 459x612. A
            // 4000x2000 image has ratio 2, above it, so it becomes 816x408.
            if (height > MAX_HEIGHT || width > MAX_WIDTH) {
                if (ratio < maxRatio) {
                    targetHeight = (int) MAX_HEIGHT;
                    targetWidth = (int) (MAX_HEIGHT * ratio);
                } else if (ratio > maxRatio) {
                    targetWidth = (int) MAX_WIDTH;
                    targetHeight = (int) (MAX_WIDTH / ratio);
                } else {
                    targetWidth = (int) MAX_WIDTH;
                    targetHeight = (int) MAX_HEIGHT;
                }
            }
            // Subsampling at decode time keeps the full-size image out of memory;
            // createScaledBitmap then reaches the exact size.
            options.inSampleSize = sampleSize(width, height, targetWidth, targetHeight);
            options.inJustDecodeBounds = false;
            Bitmap decoded = decode(content, uri, file, options);
            if (decoded == null) {
                return null;
            }
            // Math.max(1, …) stops an extreme aspect ratio from giving a zero side, which
            // createScaledBitmap rejects. For example, a 10000x5 image would get a target height
            // of 0.
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, targetWidth), Math.max(1, targetHeight), true);
            // Passing null for a non-content path makes rotate read EXIF from the file path
            // instead.
            return rotate(scaled, content ? uri : null, file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(boolean content, Uri uri, String file, BitmapFactory.Options options) throws Exception {
        if (!content) {
            return BitmapFactory.decodeFile(file, options);
        }
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(input, null, options);
        }
    }

    /**
     * For 4000x2000 with target 816x408, both ratios round to 5. But 8,000,000/25 = 320,000 pixels
     * is below the target's 332,928, so the loop steps down to 4, giving 500,000.
     */
    private static int sampleSize(int width, int height, int targetWidth, int targetHeight) {
        int sample = 1;
        if (height > targetHeight || width > targetWidth) {
            int heightRatio = Math.round((float) height / targetHeight);
            int widthRatio = Math.round((float) width / targetWidth);
            sample = Math.min(heightRatio, widthRatio);
        }
        // Not more than needed: the pixel count should stay at least the target's.
        while (sample > 1 && (float) width * height / (sample * sample) < (float) targetWidth * targetHeight) {
            sample--;
        }
        return Math.max(sample, 1);
    }

    private Bitmap rotate(Bitmap bitmap, Uri contentUri, String file) {
        int degrees = 0;
        try {
            ExifInterface exif;
            if (contentUri != null) {
                try (InputStream input = context.getContentResolver().openInputStream(contentUri)) {
                    exif = new ExifInterface(input);
                }
            } else {
                exif = new ExifInterface(file);
            }
            // Flip orientations are not among the three cases and leave degrees at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            // Unreadable EXIF leaves degrees at 0, so the image comes back unrotated rather than
            // the call failing.
            e.printStackTrace();
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // This returns a new, rotated bitmap; at 90 or 270 degrees the sides swap, so 816x408
        // becomes 408x816.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
