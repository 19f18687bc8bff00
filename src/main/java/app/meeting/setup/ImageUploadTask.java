/*
 * Turns an image picked by URI into Base64 text of at most VideoMeetingChatFragment.maxVideoBytes
 * and passes it to the host's uploadMedia with type "jpeg". When a quality-100 JPEG of the bitmap
 * is too large, it is recompressed through ImageCompressor from filePath, or from the URI's path
 * when filePath is null. If the result is still too large, a snackbar is shown and the text stays
 * empty. Mode 0 first tries the stream's raw bytes and sends null after any exception. The other
 * mode always re-encodes and leaves the text empty on failure. uploadMedia is called once per run
 * in both modes.
 */
package app.meeting.setup;

import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import app.logging.AppUtils;
import app.imaging.ImageCompressor;
import app.util.FileUtils;

public final class ImageUploadTask implements Runnable {
    public final int mode;
    public final VideoMeetingChatFragment host;
    public final Uri uri;
    public final String filePath;

    public ImageUploadTask(VideoMeetingChatFragment host, Uri uri, String filePath, int mode) {
        this.mode = mode;
        this.host = host;
        this.uri = uri;
        this.filePath = filePath;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String filePath = this.filePath;
        String encoded = "";
        VideoMeetingChatFragment host = this.host;
        Uri uri = this.uri;
        switch (mode)
        {
            case 0:
                try {
                    InputStream stream = host.getContext().getContentResolver().openInputStream(uri);
                    // Mode 0 reads the whole stream to learn its size; a small stream is sent as
                    // its raw bytes, not re-encoded as JPEG.
                    byte[] raw = FileUtils.readAll(stream);
                    // The test is <=, so a stream of exactly the limit's size is still sent raw,
                    // and one byte more goes to the bitmap path.
                    if (raw.length <= VideoMeetingChatFragment.maxVideoBytes) {
                        encoded = Base64.encodeToString(raw, Base64.DEFAULT);
                    }
                    else
                    {
                        // The bitmap is encoded once only to measure its size; if that encoding
                        // throws, size stays -1 and the bitmap is used without compression.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(host.getContext().getContentResolver(), uri);
                                long size = -1;
                                try {
                                    ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
                                    size = stream1.toByteArray().length;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                        if (size > VideoMeetingChatFragment.maxVideoBytes) {
                            AppUtils.logDebugDetail("Send and compress image", "compressing");
                            // The compressor takes a file path: filePath when given, otherwise the
                            // path part of the URI.
                            if (filePath == null) {
                                bitmap = ImageCompressor.getInstance(host.getContext()).compress(uri.getPath());
                            } else {
                                bitmap = ImageCompressor.getInstance(host.getContext()).compress(filePath);
                            }
                        }
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                byte[] bytes = outputStream.toByteArray();
                                // Still over the limit after compression: the user sees the
                                // snackbar, and encoded keeps its empty initial value, which
                                // uploadMedia still receives.
                                if (bytes.length > VideoMeetingChatFragment.maxVideoBytes) {
                                    VideoMeetingChatFragment.showSnackbar(host.getString(2131952180));
                                } else {
                                    encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                                }
                    }
                }
                catch (Exception e)
                {
                    AppUtils.logDebugDetail("Image compression error", e.getMessage());
                    e.printStackTrace();
                    // Any failure in mode 0 makes uploadMedia receive null instead of text.
                    encoded = null;
                }
                host.uploadMedia(uri, encoded, "jpeg");
                return;
            default:
                try {
                    // Unlike mode 0, this mode always decodes and re-encodes, so even a small
                    // image is sent as a quality-100 JPEG rather than as its original bytes.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(host.getContext().getContentResolver(), uri);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    byte[] bytes = stream.toByteArray();
                    // Same limit as mode 0: compress once through ImageCompressor, then either
                    // reject with the snackbar or encode.
                    if (bytes.length > VideoMeetingChatFragment.maxVideoBytes) {
                        if (filePath == null) {
                            bitmap = ImageCompressor.getInstance(host.getContext()).compress(uri.getPath());
                        } else {
                            bitmap = ImageCompressor.getInstance(host.getContext()).compress(filePath);
                        }

                        ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
                        byte[] byteArray = stream1.toByteArray();
                        if (byteArray.length > VideoMeetingChatFragment.maxVideoBytes) {
                            VideoMeetingChatFragment.showSnackbar(host.getString(2131952180));
                        } else {
                            encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        }
                    } else {
                        encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                    }
                } catch (Exception e) {
                    // Failures are only printed, and encoded then keeps its empty initial value
                    // for uploadMedia.
                    e.printStackTrace();
                }
                host.uploadMedia(uri, encoded, "jpeg");
                return;
        }
    }
}
