/*
 * Turns a picked image into Base64 and hands it to the bubble activity's sendMmsMedia, keeping it
 * within a size limit: maxVideoSize in SMS mode and maxUploadSize otherwise. Mode 0 sends small
 * files as their original bytes and decodes, measures and, if needed, compresses only larger ones.
 * The default mode always decodes and re-encodes as JPEG at quality 100, compressing when that
 * result is too large. In both modes, an image still over the limit after compression shows a
 * snackbar and is passed on with empty data.
 */
package app.chat.tasks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;

import app.imaging.ImageCompressor;
import app.logging.AppUtils;
import app.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ImageSendRunnable implements Runnable {

    public final Uri uri;
    public final String path;
    public final ChatAndSmsDetailsBubbleActivity activity;
    public final int mode;

    // activity, uri, and path
    public ImageSendRunnable(ChatAndSmsDetailsBubbleActivity activity, Uri uri, String path, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.uri = uri;
        this.path = path;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                int maxUploadSize = ChatAndSmsDetailsBubbleActivity.maxUploadSize;
                int maxVideoSize = ChatAndSmsDetailsBubbleActivity.maxVideoSize;
                String mediaBase64 = "";
                try {
                    InputStream input = activity.getContentResolver().openInputStream(uri);
                    // available() serves as the size estimate. At or below the limit, the file's
                    // bytes are sent without decoding.
                    if (activity.isSmsMode && input.available() > maxVideoSize || !activity.isSmsMode && input.available() > maxUploadSize) {

                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);

                        long sizeDiff;
                        try {
                            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
                            // Holds the re-encoded JPEG size, despite its name. A value of -1 on
                            // failure means the next test never calls for compression.
                            sizeDiff = byteStream.toByteArray().length;
                        } catch (Exception e) {
                            e.printStackTrace();
                            sizeDiff = -1;
                        }

                        if (activity.isSmsMode && sizeDiff > maxVideoSize || !activity.isSmsMode && sizeDiff > maxUploadSize) {
                            AppUtils.logDebugDetail("Send and compress image", "compressing");
                            // Compression reads from path when it is given and otherwise from the
                            // uri's path component.
                            if (path == null)
                                bitmap = ImageCompressor.getInstance(activity).compress(uri.getPath());
                            else
                                bitmap = ImageCompressor.getInstance(activity).compress(path);
                        }

                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
                        byte[] b = byteStream.toByteArray();


                        // The bitmap is re-encoded even when no compression ran, so this check
                        // measures the bytes that will actually be sent.
                        if (activity.isSmsMode && b.length > maxVideoSize || !activity.isSmsMode && b.length > maxUploadSize) {
                            activity.showSnackbar(activity.getString(R.string.compression_exceed));
                        } else {
                            // Flag 0 is Base64.DEFAULT, which inserts line breaks in the output.
                            mediaBase64 = Base64.encodeToString(b, 0);
                        }
                    } else {
                        // A single read can return fewer bytes than were asked for, so the
                        // stream is read until it ends.
                        byte[] buffer = FileUtils.readAll(input);
                        mediaBase64 = Base64.encodeToString(buffer, 0);
                    }

                } catch (Exception e) {
                    AppUtils.logDebugDetail("Image compression error", e.getMessage());
                    e.printStackTrace();
                    // A null result tells sendMmsMedia that reading failed, unlike the empty
                    // string used when the image is too large.
                    mediaBase64 = null;
                }

                // Called in every case, with data, an empty string or null.
                activity.sendMmsMedia(uri, mediaBase64, "jpeg");
            }
            break;
            default: {
                String encodedImage = "";
                try {
                    int maxUploadSize = ChatAndSmsDetailsBubbleActivity.maxUploadSize;
                    int maxVideoSize = ChatAndSmsDetailsBubbleActivity.maxVideoSize;
                    // Any failure is caught and leaves encodedImage empty, so this mode never
                    // passes null.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
                    byte[] b = byteStream.toByteArray();

                    if (activity.isSmsMode && b.length > maxVideoSize || !activity.isSmsMode && b.length > maxUploadSize) {
                        if (path == null)
                            bitmap = ImageCompressor.getInstance(activity).compress(uri.getPath());
                        else
                            bitmap = ImageCompressor.getInstance(activity).compress(path);
                        byteStream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
                        b = byteStream.toByteArray();

                        // Checked again after compression, because compressing does not guarantee
                        // the result fits.
                        if (activity.isSmsMode && b.length > maxVideoSize || !activity.isSmsMode && b.length > maxUploadSize)
                            activity.showSnackbar(activity.getString(R.string.compression_exceed));
                        else
                            encodedImage = Base64.encodeToString(b, 0);
                    } else {
                        encodedImage = Base64.encodeToString(b, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.sendMmsMedia(uri, encodedImage, "jpeg");
            }
            break;
        }

    }
}
