package app.util;

// Where downloaded chat attachments are stored, and reading a picked file whole.

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {
    private FileUtils() {
    }

    /** The app's own download folder, or its files folder when external storage is missing. */
    public static File getDownloadDirectory(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        return dir != null ? dir : context.getFilesDir();
    }

    /** Reads the stream to its end; one read may return fewer bytes than the stream holds. The caller closes it. */
    public static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int count;
        while ((count = input.read(chunk)) != -1) {
            bytes.write(chunk, 0, count);
        }
        return bytes.toByteArray();
    }
}
