/*
 * Handles a failed Volley media request by recording the failed item and updating whichever chat
 * screens are open. The caller fills the public fields before the request is sent. On error it
 * logs the details and adds a MediaAttachment copied from those fields to the shared ObjectHolder
 * list. Then, for each of three screens whose static instance is non-null, it drops the uri from
 * the shared and pending lists and refreshes that screen.
 */
package app.jalvibex;

import androidx.recyclerview.widget.RecyclerView;

import android.net.Uri;
import android.text.SpannableString;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.logging.AppUtils;
import app.meeting.setup.VideoMeetingChatFragment;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.MediaAttachment;
import com.lanralin.snapmobileandroid.objects.ObjectHolder;

import java.util.ArrayList;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class MediaItemFailureHandler implements Response.ErrorListener {
    /**
     * These fields mirror the attachment's fields and are copied onto the MediaAttachment recorded
     * on failure.
     */
    public String mediaId;
    public String mediaPath;
    public String mediaType;
    public String caption;
    public String source;
    public String altText;
    /**
     * Also serves as the key for finding the on-screen row and for removing the item from the
     * shared and pending lists.
     */
    public Uri uri;

    /**
     * Returns without logging or recording anything when the error is null.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        if (error == null) {
            return;
        }
        NetworkResponse networkResponse = error.networkResponse;
        // Headers are logged only when the response carried them; with neither a response nor a
        // message nothing is logged, but handling still continues.
        if (networkResponse != null && networkResponse.headers != null) {
            AppUtils.logErrorDetail("MMS Volley Error", error.getMessage() + " " + networkResponse.headers.toString());
        } else if (error.getMessage() != null) {
            AppUtils.logErrorDetail("MMS Volley error", error.getMessage());
        }
        // Assumes uri was set before the request was sent; a null mediaUri throws here.
        AppUtils.logDebugDetail("updateMediaItemFail", "Uri: " + this.uri.toString());
        ObjectHolder objectHolder = ObjectHolder.getInstance();
        MediaAttachment attachment = new MediaAttachment();
        attachment.mediaId = this.mediaId;
        attachment.mediaPath = this.mediaPath;
        attachment.mediaType = this.mediaType;
        attachment.caption = this.caption;
        attachment.source = this.source;
        attachment.altText = this.altText;
        attachment.uri = this.uri;
        // Remember the failed item once
        synchronized (objectHolder) {
            // The raw cast requires primary to be an ArrayList; the check and add run under the
            // holder's monitor, so concurrent handlers that also lock it cannot both add the item.
            if (!((ArrayList) objectHolder.primary).contains(attachment)) {
                ((ArrayList) objectHolder.primary).add(attachment);
            }
        }

        ChatAndSMSDetailsFragment chatAndSMSDetailsFragment = ChatAndSMSDetailsFragment.instance;
        if (chatAndSMSDetailsFragment != null) {
            Uri uri = this.uri;
            RecyclerView.ViewHolder findMediaHolder = chatAndSMSDetailsFragment.findMediaHolder(uri);
            if (findMediaHolder != null) {
                // The four leading spaces give room for the span, which covers only the first of
                // them, so the message text itself is left unspanned.
                SpannableString spannableString = new SpannableString("    " + ChatAndSMSDetailsFragment.deletedMessageText);
                spannableString.setSpan(ChatAndSMSDetailsFragment.avatarGenerator, 0, 1, 0);
                // Replaces the row's caption with the deleted-message text in the accent colour
                // and sets its progress bar to 4, View.INVISIBLE, which hides the bar but keeps
                // its layout space.
                View view = findMediaHolder.itemView;
                TextView textView = (TextView) view.findViewById(R.id.text_deleted);
                textView.setText(spannableString);
                textView.setTextColor(ChatAndSMSDetailsFragment.accentColor);
                ((ProgressBar) view.findViewById(R.id.caption_progress_bar)).setVisibility(4);
            }
            // Runs even when no row was found, so the item is removed from both lists whenever
            // this fragment is open.
            ObjectHolder.getInstance().removeFromSharedList(uri);
            ObjectHolder.getInstance().removeFromPendingList(uri);
        }
        ChatAndSmsDetailsBubbleActivity chatAndSmsDetailsBubbleActivity2 = ChatAndSmsDetailsBubbleActivity.instance;
        if (chatAndSmsDetailsBubbleActivity2 != null) {
            Uri uri2 = this.uri;
            AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", "updateMediaItemFail");
            ObjectHolder.getInstance().removeFromSharedList(uri2);
            ObjectHolder.getInstance().removeFromPendingList(uri2);
            // Each open screen repeats the same list removals independently, so with several
            // screens open the uri is removed more than once.
            chatAndSmsDetailsBubbleActivity2.messageAdapter.updateMediaSelection(true, uri2);
        }
        VideoMeetingChatFragment videoMeetingChatFragment = VideoMeetingChatFragment.instance;
        if (videoMeetingChatFragment != null) {
            Uri uri3 = this.uri;
            AppUtils.logDebugDetail("VideoMeetingChatFragment", "updateMediaItemFail");
            ObjectHolder.getInstance().removeFromSharedList(uri3);
            ObjectHolder.getInstance().removeFromPendingList(uri3);
            videoMeetingChatFragment.getCurrentAdapter().updateMediaSelection(true, uri3);
        }
    }
}
