/*
 * Handles two kinds of click on an attendee row from AttendeeAdapter. Kind 0 submits a
 * ChatSessionDeleteTask for the session id of the attendee's last entry, then removes the attendee
 * from the chat fragment's list. Any other kind passes the attendee to the selection listener's
 * host.
 */
package app.calls;

import android.view.View;

import com.google.firebase.messaging.r_2;

import app.meeting.setup.ChatSessionDeleteTask;
import app.meeting.setup.PendingEntryLookup;
import app.meeting.setup.VideoMeetingChatFragment;

import com.lanralin.snapmobileandroid.objects.ConversationMessage;

import meeting.Attendee;

import org.linphone.LinphoneActivity;

public final class MeetingActionListener implements View.OnClickListener {
    public final int kind;
    public final AttendeeAdapter fragment;
    public final Attendee entry;

    public MeetingActionListener(AttendeeAdapter fragment, Attendee entry, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.entry = entry;
    }

    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Nothing happens when the adapter has no participant listener.
                r_2 listener = this.fragment.participantListener;
                if (listener != null) {
                    VideoMeetingChatFragment chatFragment =
                            (VideoMeetingChatFragment) listener.d;
                    Attendee entry = this.entry;
                    // The session id stays empty when there is no attendee or no last entry is
                    // found, and the task is still submitted with it.
                    String sessionId = "";
                    if (null != entry) {
                        String attendeeId = entry.attendeeId;
                        ConversationMessage message = chatFragment.entryLookup.findLastEntry(attendeeId);
                        if (null != message) {
                            sessionId = message.sessionId;
                        }
                    }
                    // The task is submitted to the executor and is not awaited here; the list
                    // removal below goes ahead at once.
                    LinphoneActivity.executor.submit(new ChatSessionDeleteTask(chatFragment, sessionId, 1));
                    // Drops the attendee from the list shown by the chat fragment
                    VideoMeetingChatFragment chatFragment2 = (VideoMeetingChatFragment) listener.d;
                    AttendeeAdapter tracker = chatFragment2.uploadTracker;
                    Attendee target = this.entry;
                    if (null != target) {
                        // Finds the index first so that notifyItemRemoved reports the position the
                        // item held; an attendee not in the list leaves it untouched.
                        int index = tracker.items.indexOf(target);
                        if (index != -1) {
                            tracker.items.remove(target);
                            tracker.notifyItemRemoved(index);
                        }
                    }
                }
                return;
            default:
                // Without a selection listener the click does nothing.
                PendingEntryLookup presenter = this.fragment.selectionListener;
                if (null != presenter) {
                    presenter.host.selectRecipient(this.entry);
                    return;
                }
                return;
        }
    }
}
