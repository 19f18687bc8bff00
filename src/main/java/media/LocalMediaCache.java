package media;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Finds chat media already downloaded to the app's media folder, named "<timestamp>.<extension>"
 * as the chat adapter's downloads are.
 */
public final class LocalMediaCache {

    private LocalMediaCache() {
    }

    // Images and videos are downloaded to the same folder, so isImage does not change the place.
    private static File mediaFile(Context context, String timestamp, String extension) {
        // Uses the app's own external files folder under Pictures.
        File directory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Sample Messenger/Media");
        return new File(directory, timestamp + "." + extension);
    }

    /**
     * Only checks that a file with that name exists.
     */
    public static boolean isCached(Context context, String timestamp, String extension, boolean isImage) {
        return mediaFile(context, timestamp, extension).exists();
    }

    /**
     * Returns a file URI whether or not the file exists, so check isCached first.
     */
    public static Uri getCachedUri(Context context, String timestamp, String extension, boolean isImage) {
        return Uri.fromFile(mediaFile(context, timestamp, extension));
    }
}
