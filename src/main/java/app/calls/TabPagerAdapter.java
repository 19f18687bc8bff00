/*
 * Builds a new fragment for each tab page requested, each one constructed with the same
 * VideoMeeting, and reports a fixed count of two.
 */
package app.calls;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.meeting.setup.VideoMeetingChatFragment;
import app.meeting.setup.VideoMeetingParticipantsFragment;

import meeting.VideoMeeting;

/**
 * The meeting's two tab pages, chat then people; only the page on screen is resumed.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {
    public final VideoMeeting callback;

    public TabPagerAdapter(FragmentManager fm, VideoMeeting callback) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.callback = callback;
    }

    @Override
    public final Fragment getItem(int position) {
        return position == 0 ? new VideoMeetingChatFragment(callback) : new VideoMeetingParticipantsFragment(callback);
    }

    @Override
    public final int getCount() {
        // Must match getItem, where every position other than 0 yields the participants fragment.
        return 2;
    }
}
