/*
 * Each run resolves the target file from the host, returns at once if that file exists, and
 * otherwise streams the HTTP body into a ".part" file beside it and renames that file onto the
 * target. Any kind other than 3 treats the host as the fullscreen view. Errors are printed and the
 * partial file is removed. The connection is closed on every path.
 */
package app.tasks;

import android.os.Environment;

import com.lanralin.snapmobileandroid.fragments.MMSFullscreenView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.adapters.ChatAdapter;
import app.logging.AppUtils;

/**
 * Background download of a media message's file to the local media folder, named
 * timestamp.extension: kind 3 for the chat list (ChatAdapter's path), kind 2 for the fullscreen viewer.
 */
public final class MediaDownloadTask implements Runnable {
    public final Object host;
    public final String url;
    public final String timestamp;
    public final String extension;
    public final int kind;

    public MediaDownloadTask(Object host, String url, String timestamp, String extension, int kind) {
        this.host = host;
        this.url = url;
        this.timestamp = timestamp;
        this.extension = extension;
        this.kind = kind;
    }

    @Override
    public final void run() {
        File file;
        // The host is cast before the try block, so a host of the wrong type throws
        // ClassCastException out of run().
        if (kind == 3) {
            file = new File(((ChatAdapter) host).getMediaPath(timestamp, extension));
        } else {
            MMSFullscreenView view = (MMSFullscreenView) host;
            file = new File(view.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/Example Phone+/Media", timestamp + "." + extension);
        }
        // A file already there was downloaded before.
        if (file.exists()) {
            return;
        }
        // The media folder may not exist before the first download, and opening the output stream
        // would fail without it.
        file.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        // For example, timestamp "170" and extension "jpg" give the target "170.jpg" and write to
        // "170.jpg.part".
        File partial = new File(file.getPath() + ".part");
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A stalled connect or read throws a timeout exception, which the catch below handles
            // by deleting the partial file.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Reading the status sends the request, and any status other than 200 leaves no file
            // behind.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppUtils.logDebugDetail("MediaDownloadTask", "download failed: " + connection.getResponseCode());
                return;
            }
            // Both streams close at the end of this block, so the partial file is fully written
            // before the rename.
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
            // Renamed only when complete, so a half-written file never counts as downloaded.
            partial.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            partial.delete();
        } finally {
            // This also runs after the early return on a non-200 status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
