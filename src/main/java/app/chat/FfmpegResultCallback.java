/*
 * Holds an untyped host and payload, and as the completion callback of an asynchronous FFmpeg run,
 * uploads the produced video. On return code 0 it reads the host VideoMeetingChatFragment's
 * recording file whole. A file over the fragment's size limit is rejected with a snackbar.
 * Otherwise the bytes are Base64-encoded and passed to uploadMedia, with the payload as the source
 * Uri and "mp4" as the type. Code 255 is logged as a user cancel and any other code as a failure;
 * contact deletion also uses this class as a plain holder.
 */
package app.chat;

import android.net.Uri;
import android.util.Base64;

import app.logging.AppUtils;
import app.meeting.setup.VideoMeetingChatFragment;
import com.lanralin.snapmobileandroid.R;

import com.arthenica.mobileffmpeg.ExecuteCallback;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public final class FfmpegResultCallback implements ExecuteCallback {

    /**
     * These are cast where used, so a video callback needs a VideoMeetingChatFragment host and a
     * Uri payload before FFmpeg finishes.
     */
    public Object host;
    public Object payload;
    public static FfmpegResultCallback instance;

    public  FfmpegResultCallback(int i) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        switch (i) {
            case 5:
                return;
            case 6:
                this.payload = new com.google.gson.internal.bind.h_2(27, 0);
                // Kind 6 is never built by the app; its host, an unidentified library object, is not kept.
                this.host = null;
                return;
            default:
                // The default kind creates one shared object on first use and reuses it for every
                // later instance.
                if (com.google.gson.internal.e_2.k == null) {
                    com.google.gson.internal.e_2.k = new com.google.gson.internal.e_2(2);
                }
                this.payload = com.google.gson.internal.e_2.k;
        }
    }

    public FfmpegResultCallback() {
    }

    @Override
    public final void apply(long executionId, int i) {
        if (i == 0) {
            AppUtils.logInfoDetail("mobile-ffmpeg", "Async command execution completed successfully.");
            try {
                InputStream fis = new FileInputStream(((VideoMeetingChatFragment)host).recordingFile);
                int size = fis.available();
                // The whole file is loaded into memory, so this limit also bounds the buffer; a
                // file exactly at the limit is accepted.
                if (size > VideoMeetingChatFragment.maxVideoBytes) {
                    VideoMeetingChatFragment videoMeetingChatFragment = (VideoMeetingChatFragment) this.host;
                    VideoMeetingChatFragment.showSnackbar(videoMeetingChatFragment.getString(R.string.error_max_video_upload_chat));
                    return;
                }
                byte[] videoBytes = new byte[size];
                fis.read(videoBytes);
                // Flag 0 is the default Base64 mode, which inserts line breaks into the output.
                String base64String = Base64.encodeToString(videoBytes, 0);
                ((VideoMeetingChatFragment)host).uploadMedia((Uri) payload, base64String, "mp4");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (i == 255) {
            AppUtils.logInfoDetail("mobile-ffmpeg", "Async command execution cancelled by user.");
        } else {
            AppUtils.logInfoDetail("mobile-ffmpeg", String.format("Async command execution failed with rc=%d.", i));
        }
    }
}
