package com.google.gson.internal;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.lanralin.snapmobileandroid.R;

import app.meeting.setup.VideoMeetingChatFragment;
import app.meeting.setup.VideoMeetingParticipantsFragment;
import meeting.Attendee;

/**
 * Options menu of one meeting participant row (kind 5): "send a private message" opens the
 * meeting chat's private conversation with that attendee.
 */
public final class ParticipantMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    public final VideoMeetingParticipantsFragment fragment;
    /**
     * Stored but not read by this listener.
     */
    public final int kind;
    public final Attendee attendee;

    public ParticipantMenuClickListener(VideoMeetingParticipantsFragment fragment, int kind, Attendee attendee) {
        this.fragment = fragment;
        this.kind = kind;
        this.attendee = attendee;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Without an open meeting chat the item stays unhandled and the method returns false.
        if (item.getItemId() == R.id.participant_menu_message && VideoMeetingChatFragment.instance != null) {
            // Mode 2 is the private conversation with the current recipient.
            VideoMeetingChatFragment.chatMode = 2;
            // chatMode is set first, so the recipient is selected in private mode.
            VideoMeetingChatFragment.instance.selectRecipient(attendee);
            return true;
        }
        return false;
    }
}
