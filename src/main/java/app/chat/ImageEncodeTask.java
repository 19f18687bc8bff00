/*
 * Runnable that turns an image chosen by URI into a Base64 JPEG string under the fragment's SMS or
 * MMS size limit, then passes it to submitMediaUpload. Option 0 starts from the raw bytes at the
 * URI and compresses only when they are too large. Every other option starts from the decoded
 * bitmap re-encoded as JPEG. When compression cannot reach the limit, openScreen shows a size
 * message and the upload call still follows with whatever encoded holds.
 */
package app.chat;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import app.imaging.ImageCompressor;

import app.logging.AppUtils;
import app.util.FileUtils;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ImageEncodeTask implements Runnable {
    public final int option;
    public final ChatAndSMSDetailsFragment fragment;
    public final Uri uri;
    /**
     * Optional file path of the image; it may be null. It picks the source used by the stronger
     * compression step.
     */
    public final String path;

    public ImageEncodeTask(ChatAndSMSDetailsFragment fragment, Uri uri, String path, int option) {
        this.option = option;
        this.fragment = fragment;
        this.uri = uri;
        this.path = path;
    }

    @Override
    public final void run() {
        switch (option) {
            case 0: {
                int count = ChatAndSMSDetailsFragment.messageCount;
                ChatAndSMSDetailsFragment fragment = this.fragment;
                Uri uri = this.uri;
                fragment.getClass();
                // This stays empty when the image cannot be brought under the limit. An exception
                // sets it to null instead. Either value still reaches submitMediaUpload.
                String encoded = "";
                try {
                    InputStream input = fragment.getContext().getContentResolver().openInputStream(uri);
                    byte[] original = FileUtils.readAll(input);
                    int available = original.length;
                    AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Original image size: " + available);
                    boolean mms = fragment.isMms;
                    int mmsLimit = ChatAndSMSDetailsFragment.mmsSizeLimit;
                    // The tests match the camera job in ChatAndSmsTask. With MMS on, a file at or
                    // under mmsLimit is sent raw. With MMS off, a file at or under smsLimit is
                    // sent raw. Anything else is compressed.
                    if (!mms || available > mmsLimit) {
                        int smsLimit = ChatAndSMSDetailsFragment.smsSizeLimit;
                        if (mms || available > smsLimit) {
                            // The first stage decodes the full bitmap through MediaStore and
                            // measures its JPEG size at quality 100. If that measurement fails,
                            // length becomes -1, which fails both "greater than" tests and so
                            // skips the second stage.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(fragment.getContext().getContentResolver(), uri);
                            long length;
                            try {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                length = stream.toByteArray().length;
                            } catch (Exception e) {
                                e.printStackTrace();
                                length = -1;
                            }
                            boolean mmsNow = fragment.isMms;
                            // The second stage runs only when the measured size is over the limit
                            // for the current isMms. Otherwise the MediaStore bitmap is used as it
                            // is.
                            if ((mmsNow && length > mmsLimit) || (!mmsNow && length > smsLimit)) {
                                AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Image size is still too big after normal Android compression: " + length + " bytes\n::path is ::" + this.path + "\n::mms path is ::" + uri.getPath());
                                String filePath = this.path;
                                if (filePath == null) {
                                    ImageCompressor imageCompressor = ImageCompressor.getInstance(fragment.getContext());
                                    String uriPath = uri.getPath();
                                    imageCompressor.getClass();
                                    bitmap = imageCompressor.compress(uriPath);
                                } else if (uri.getPath().equals(filePath)) {
                                    // The given path is the content path itself, so look up the file on disk
                                    String[] projection = {"_data", "_id"};
                                    Cursor query = fragment.getContext().getContentResolver().query(uri, projection, null, null, null);
                                    // A null cursor, or a null or empty _data value, keeps the
                                    // MediaStore bitmap. The cursor is closed after it has been
                                    // read.
                                    if (query != null) {
                                        query.moveToFirst();
                                        String string = query.getString(query.getColumnIndex(projection[0]));
                                        AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Actual/Relative file path: " + (string == null ? "No filepath retrieved" : string));
                                        if (string != null && !string.isEmpty()) {
                                            ImageCompressor imageCompressor = ImageCompressor.getInstance(fragment.getContext());
                                            imageCompressor.getClass();
                                            bitmap = imageCompressor.compress("file://" + string);
                                        }
                                        query.close();
                                    }
                                } else {
                                    ImageCompressor imageCompressor = ImageCompressor.getInstance(fragment.getContext());
                                    imageCompressor.getClass();
                                    bitmap = imageCompressor.compress("file://" + filePath);
                                }
                            }
                            // Whichever bitmap remains is encoded again at quality 100, and only
                            // this result is checked against the limit and uploaded.
                            ByteArrayOutputStream finalStream = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, finalStream);
                            byte[] finalBytes = finalStream.toByteArray();
                            AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Final compressed image length: " + finalBytes.length + " bytes");
                            boolean mmsFinal = fragment.isMms;
                            if ((mmsFinal && finalBytes.length <= mmsLimit) || (!mmsFinal && finalBytes.length <= smsLimit)) {
                                encoded = Base64.encodeToString(finalBytes, 0);
                            } else {
                                AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Image cannot be sent -- is still too large after compression");
                                fragment.openScreen(fragment.getString(R.string.size_limit_exceeded));
                            }
                        } else {
                            // Reached with MMS off and the raw size at or under smsLimit.
                            AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "File size is below limit as is: " + available + " bytes");
                            encoded = Base64.encodeToString(original, 0);
                        }
                    } else {
                        // Reached with MMS on and the raw size at or under mmsLimit.
                        AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "File size is below limit as is: " + available + " bytes");
                        encoded = Base64.encodeToString(original, 0);
                    }
                } catch (Exception e) {
                    // On any failure the message is logged, encoded becomes null, and the upload
                    // call below still runs.
                    AppUtils.logDebugDetail("Image compression error", e.getMessage());
                    e.printStackTrace();
                    encoded = null;
                }
                fragment.submitMediaUpload(uri, encoded, "jpg");
                return;
            }
            default: {
                int count = ChatAndSMSDetailsFragment.messageCount;
                ChatAndSMSDetailsFragment fragment = this.fragment;
                fragment.getClass();
                String encoded = "";
                try {
                    // Unlike option 0, the size here is measured on a quality-100 JPEG re-encoding
                    // of the decoded bitmap, so it can differ from the file's size on disk.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(fragment.getContext().getContentResolver(), this.uri);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                    bitmap.compress(compressFormat, 100, stream);
                    byte[] original = stream.toByteArray();
                    AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Original image size: " + original.length);
                    boolean mms = fragment.isMms;
                    int smsLimit = ChatAndSMSDetailsFragment.smsSizeLimit;
                    int mmsLimit = ChatAndSMSDetailsFragment.mmsSizeLimit;
                    if ((mms && original.length > mmsLimit) || (!mms && original.length > smsLimit)) {
                        AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Image too large as is, must compress");
                        String filePath = this.path;
                        Bitmap decoded;
                        if (filePath == null) {
                            ImageCompressor imageCompressor = ImageCompressor.getInstance(fragment.getContext());
                            String uriPath = this.uri.getPath();
                            imageCompressor.getClass();
                            decoded = imageCompressor.compress(uriPath);
                        } else {
                            ImageCompressor imageCompressor = ImageCompressor.getInstance(fragment.getContext());
                            imageCompressor.getClass();
                            decoded = imageCompressor.compress(filePath);
                        }
                        ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
                        decoded.compress(compressFormat, 100, compressedStream);
                        byte[] compressed = compressedStream.toByteArray();
                        AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "New size after compression: " + compressed.length);
                        boolean mmsNow = fragment.isMms;
                        // When compression still exceeds the limit, openScreen shows the message
                        // and encoded stays empty.
                        if ((mmsNow && compressed.length > mmsLimit) || (!mmsNow && compressed.length > smsLimit)) {
                            AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Image is still too large to be sent");
                            fragment.openScreen(fragment.getString(R.string.size_limit_exceeded));
                        } else {
                            AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Sending image after compression");
                            encoded = Base64.encodeToString(compressed, 0);
                        }
                    } else {
                        AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Sending image uncompressed");
                        encoded = Base64.encodeToString(original, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fragment.submitMediaUpload(this.uri, encoded, "jpg");
                return;
            }
        }
    }
}
