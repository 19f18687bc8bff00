package app.meeting.setup;

import android.widget.FrameLayout;

/**
 * Switches between the details and participants panels, so exactly one of them is visible for any
 * tab index.
 */
public final class TabSelectionListener implements s3.d_2 {
    public final MeetingInviteDialog dialog;
    public final FrameLayout detailsPanel;
    public final FrameLayout participantsPanel;

    /**
     * showParticipants is accepted but not stored.
     */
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
    public final void b(s3.g_2 tabEvent) {
        MeetingInviteDialog dialog = this.dialog;
        // Any tab index other than 0 shows the participants panel.
        dialog.selectedTab = tabEvent.d;

        int detailsVisibility;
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
        // Refreshed after every switch so the share button shows only on the details tab.
        dialog.updateJoinButton();
    }

    @Override
    public final void a(s3.g_2 tabEvent) {
    }
}
