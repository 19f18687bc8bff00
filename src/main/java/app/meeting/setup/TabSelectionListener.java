/*
 * Reacts to tab changes in MeetingInviteDialog. It stores the new position in the dialog's
 * selectedTab, shows the details panel only for tab 0 and the participants panel for any other
 * tab, and then refreshes the dialog's floating button.
 */
package app.meeting.setup;

import android.widget.FrameLayout;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final MeetingInviteDialog dialog;
    public final FrameLayout detailsPanel;
    public final FrameLayout participantsPanel;

    public TabSelectionListener(
            MeetingInviteDialog meetingInviteDialog,
            FrameLayout detailsLayout,
            FrameLayout participantsLayout,
            boolean showParticipants
    ) {
        this.dialog = meetingInviteDialog;
        this.detailsPanel = detailsLayout;
        this.participantsPanel = participantsLayout;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tabEvent) {
        MeetingInviteDialog dialog = this.dialog;
        // Position 0 is the invitation tab, because MeetingInviteDialog adds it first.
        dialog.selectedTab = tabEvent.getPosition();

        int detailsVisibility;
        // The two visibilities are complementary, so exactly one panel is visible after each
        // selection.
        if (dialog.selectedTab == 0) {
            detailsVisibility = 0;
        } else {
            detailsVisibility = 8;
        }

        this.detailsPanel.setVisibility(detailsVisibility);

        int participantsVisibility;
        if (dialog.selectedTab != 0) {
            participantsVisibility = 0;
        } else {
            participantsVisibility = 8;
        }

        this.participantsPanel.setVisibility(participantsVisibility);
        // Runs after selectedTab is written, so updateJoinButton reads the new tab index.
        dialog.updateJoinButton();
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tabEvent) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tabEvent) {
    }
}
