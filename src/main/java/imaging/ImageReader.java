package imaging;

// Reads an image's header and pixels from a rewindable source (the shape of Glide's own reader,
// which Glide keeps package-private).

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;

public interface ImageReader {
    ImageHeaderParser.ImageType getImageType() throws IOException;

    int getImageOrientation() throws IOException;

    /**
     * The options come from the caller, as BitmapFactory takes them, for example for sampling or a
     * bounds-only decode.
     */
    Bitmap decodeBitmap(BitmapFactory.Options options) throws IOException;

    void rewind();
}
