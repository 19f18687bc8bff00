/*
 * Runnable that works on the chat/SMS details fragment, with the option picking one of three jobs.
 * Option 0 rewrites the date/time label of each on-screen message row, then reposts the fragment's
 * scrollRunnable on its handler. Option 1 reads the camera image at cameraUri and passes a Base64
 * JPEG to submitMediaUpload, shrinking it in up to two stages when it is over the SMS or MMS size
 * limit. Any other option scrolls the shared message list to its last item.
 */
package app.chat;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import androidx.core.content.ContextCompat;


import app.imaging.ImageCompressor;

import app.adapters.AttachmentViewHolder;
import app.adapters.CallViewHolder;
import app.adapters.ChatAdapter;
import app.adapters.ContactViewHolder3;
import app.adapters.ConversationViewHolder;

import app.logging.AppUtils;
import app.util.FileUtils;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.objects.ObjectHolder;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public final class ChatAndSmsTask implements Runnable {
    /**
     * Chooses the job in run(): 0 is the label refresh, 1 is the camera image upload, and any
     * other value scrolls to the end.
     */
    public final int option;
    public final ChatAndSMSDetailsFragment fragment;

    public ChatAndSmsTask(ChatAndSMSDetailsFragment fragment, int option) {
        this.option = option;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (option) {
            case 0: {
                // Refresh the time labels of the visible messages, then reschedule in a minute
                ChatAndSMSDetailsFragment fragment = this.fragment;
                ChatAdapter adapter = fragment.messageAdapter;
                // With no adapter, the label loop is skipped, but the repost at the end of this
                // case still happens.
                if (adapter != null) {
                    // Walks positions from last to first. findViewHolderForAdapterPosition returns
                    // null for rows that are not laid out, so only visible rows are changed.
                    for (int i = adapter.messages.size() - 1; i >= 0; i--) {
                        ViewHolder holder = ChatAndSMSDetailsFragment.messageList.findViewHolderForAdapterPosition(i);
                        ConversationMessage message = fragment.messageAdapter.getMessage(i);
                        if (holder != null && message != null) {
                            ObjectHolder objectHolder = ObjectHolder.getInstance();
                            Uri mediaUri = message.mediaUri;
                            boolean pending;
                            // A message keeps its current label when its media URI is in the
                            // singleton's secondary list or in its tertiary list. Each lookup
                            // holds that instance's lock.
                            synchronized (objectHolder) {
                                pending = ((ArrayList) objectHolder.secondary).contains(mediaUri);
                            }
                            if (!pending) {
                                ObjectHolder loadingHolder = ObjectHolder.getInstance();
                                Uri loadingUri = message.mediaUri;
                                boolean loading;
                                synchronized (loadingHolder) {
                                    loading = ((ArrayList) loadingHolder.tertiary).contains(loadingUri);
                                }
                                if (!loading) {
                                    // Types 0 and 1 find the label by a numeric id, and types 2
                                    // and 3 by R.id.date_time. Types 0 and 2 pass false to
                                    // buildMessageText, types 1 and 3 pass true, and any other
                                    // type is left untouched.
                                    int viewType = holder.getItemViewType();
                                    if (viewType != 0) {
                                        if (viewType != 1) {
                                            if (viewType != 2) {
                                                if (viewType == 3) {
                                                    TextView textView = (TextView) ((ContactViewHolder3) holder).itemView.findViewById(R.id.date_time);
                                                    textView.setText(fragment.buildMessageText(message, true));
                                                }
                                            } else {
                                                TextView textView = (TextView) ((AttachmentViewHolder) holder).itemView.findViewById(R.id.date_time);
                                                // Attachment rows get a white label when containsUri
                                                // reports the media URI, and a black one otherwise.
                                                if (ObjectHolder.getInstance().containsUri(message.mediaUri)) {
                                                    textView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.white));
                                                } else {
                                                    textView.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.black));
                                                }
                                                textView.setText(fragment.buildMessageText(message, false));
                                            }
                                        } else {
                                            TextView textView = (TextView) ((CallViewHolder) holder).itemView.findViewById(2131363416);
                                            textView.setText(fragment.buildMessageText(message, true));
                                        }
                                    } else {
                                        TextView textView = (TextView) ((ConversationViewHolder) holder).itemView.findViewById(2131363416);
                                        textView.setText(fragment.buildMessageText(message, false));
                                    }
                                }
                            }
                        }
                    }
                }
                ChatAndSMSDetailsFragment current = this.fragment;
                // The delay is 60000 ms. The repost runs even when the adapter was null.
                current.handler.postDelayed(current.scrollRunnable, 60000L);
                return;
            }
            case 1: {
                int count = ChatAndSMSDetailsFragment.messageCount;
                ChatAndSMSDetailsFragment fragment = this.fragment;
                fragment.getClass();
                try {
                    // Any exception from opening or reading the stream is printed, and nothing is
                    // uploaded.
                    InputStream input = fragment.getContext().getContentResolver().openInputStream(fragment.cameraUri);
                    // The whole stream is read into memory before its size is checked.
                    byte[] original = FileUtils.readAll(input);
                    int available = original.length;
                    AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Original image size: " + available);
                    boolean mms = fragment.isMms;
                    int mmsLimit = ChatAndSMSDetailsFragment.mmsSizeLimit;
                    // The original bytes go out unchanged only in two cases: MMS is on and the
                    // size is at most mmsLimit (outer test false), or MMS is off and the size is
                    // at most smsLimit (inner test false). For example, with MMS off and a limit
                    // of 100000, an 80000-byte image is sent as is, while a 120000-byte one goes
                    // to compression.
                    if (!mms || available > mmsLimit) {
                        int smsLimit = ChatAndSMSDetailsFragment.smsSizeLimit;
                        if (mms || available > smsLimit) {
                            try {
                                // The first stage re-encodes a resized bitmap loaded from
                                // photoPath as JPEG at quality 100. The upload below still names
                                // cameraUri as its source.
                                Bitmap resized = ChatAndSMSDetailsFragment.loadResizedBitmap(fragment.photoPath);
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                                resized.compress(compressFormat, 100, stream);
                                byte[] lightBytes = stream.toByteArray();
                                AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Image size after light native compression: " + lightBytes.length);
                                boolean mmsNow = fragment.isMms;
                                // Each check re-reads isMms rather than reusing mms, so it follows
                                // the fragment's current flag. The limits are still the values
                                // read above.
                                if ((mmsNow && lightBytes.length <= mmsLimit) || (!mmsNow && lightBytes.length <= smsLimit)) {
                                    AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Light native compression worked");
                                    fragment.submitMediaUpload(fragment.cameraUri, Base64.encodeToString(lightBytes, 0), "jpg");
                                    return;
                                }
                                // The second stage asks the ImageCompressor singleton to decode
                                // photoPath, then re-encodes the result at JPEG quality 100.
                                ImageCompressor imageCompressor = ImageCompressor.getInstance(fragment.getContext());
                                String photoPath = fragment.photoPath;
                                imageCompressor.getClass();
                                Bitmap decoded = imageCompressor.compress(photoPath);
                                ByteArrayOutputStream fullStream = new ByteArrayOutputStream();
                                decoded.compress(compressFormat, 100, fullStream);
                                byte[] fullBytes = fullStream.toByteArray();
                                AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Image size after full SiliCompression: " + fullBytes.length);
                                boolean mmsFinal = fragment.isMms;
                                if ((mmsFinal && fullBytes.length <= mmsLimit) || (!mmsFinal && fullBytes.length <= smsLimit)) {
                                    AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "SiliCompression worked");
                                    fragment.submitMediaUpload(fragment.cameraUri, Base64.encodeToString(fullBytes, 0), "jpg");
                                    return;
                                }
                                AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Image cannot be compressed below limit");
                                // When both stages leave the image over its limit, openScreen
                                // shows the size_limit_exceeded text and nothing is uploaded.
                                fragment.openScreen(fragment.getString(R.string.size_limit_exceeded));
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                    }
                    AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", "Image is under the limit in original form");
                    fragment.submitMediaUpload(fragment.cameraUri, Base64.encodeToString(original, 0), "jpg");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            default:
                try {
                    // Reads the loader's static list. A null or empty list means no scroll;
                    // otherwise the list scrolls to index size - 1.
                    ArrayList messages = ConversationMessageLoader.messages;
                    if (messages != null && !messages.isEmpty()) {
                        ChatAndSMSDetailsFragment.messageList.scrollToPosition(ConversationMessageLoader.messages.size() - 1);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
        }
    }
}
