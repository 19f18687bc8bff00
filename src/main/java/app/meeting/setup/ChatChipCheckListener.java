/*
 * Handles check changes on the chat filter chips by switching the fragment's shared static
 * chatMode and what the chat recycler shows. The chip type fixed at construction picks the branch:
 * 0 sets mode 0 with generalAdapter, 1 sets mode 1 with hostsAdapter, and any other value sets
 * mode 2, calls setPanelVisible(true) and keeps the current adapter. The toolbar is set to GONE in
 * each branch.
 */
package app.meeting.setup;

import android.view.View;
import android.widget.CompoundButton;

import app.logging.AppUtils;

final public class ChatChipCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int chipType; // 0 == all chip
    public final VideoMeetingChatFragment fragment;

    public ChatChipCheckListener(VideoMeetingChatFragment owner, int chipType) {
        this.chipType = chipType;
        this.fragment = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (this.chipType) {
            case 0: {
                AppUtils.logDebugDetail("VideoMeetingChatFragment", "all chat chip onCheck: " + isChecked);
                VideoMeetingChatFragment.chatMode = 0;
                fragment.setPanelVisible(false);
                VideoMeetingChatFragment.chatRecyclerView.setAdapter(fragment.generalAdapter);
                fragment.toolbar.setVisibility(View.GONE);
                break;
            }
            case 1: {
                AppUtils.logDebugDetail("VideoMeetingChatFragment", "host chat chip onCheck: " + isChecked);
                VideoMeetingChatFragment.chatMode = 1;
                fragment.setPanelVisible(false);
                VideoMeetingChatFragment.chatRecyclerView.setAdapter(fragment.hostsAdapter);
                fragment.toolbar.setVisibility(View.GONE);
                break;
            }
            default: {
                AppUtils.logDebugDetail("VideoMeetingChatFragment", "private chat chip onCheck: " + isChecked);
                VideoMeetingChatFragment.chatMode = 2;
                fragment.setPanelVisible(true);
                fragment.toolbar.setVisibility(View.GONE);
                break;
            }
        }

    }
}
