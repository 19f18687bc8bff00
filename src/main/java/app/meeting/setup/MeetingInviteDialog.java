/*
 * Dialog that presents a meeting invitation in tabs. The details tab hosts MeetingInfoFragment,
 * and a participants tab hosting ParticipantListFragment is added only when
 * MeetingActivity.canInvite() is true. TabSelectionListener writes the chosen index into
 * selectedTab, toggles the two panels, and then calls updateJoinButton, which shows the floating
 * button as Share on tab 0 and hides it on any other tab. ShareClickListener handles both that
 * button (action 0) and the toolbar close icon (action 1).
 */
package app.meeting.setup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import meeting.VideoMeeting;

public final class MeetingInviteDialog extends DialogFragment {
    public final VideoMeeting meeting;
    /**
     * Index of the current tab, written by TabSelectionListener. The value 0 means the details
     * tab, and it decides both the button's visibility and whether a share click does anything.
     */
    public int selectedTab = 0;
    /**
     * Assigned in onCreateView; updateJoinButton dereferences it, so it must only run after the
     * view exists.
     */
    public ExtendedFloatingActionButton joinButton;

    public MeetingInviteDialog(VideoMeeting meeting) {
        this.meeting = meeting;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set in onCreate, before the dialog itself is created, for the theme to
        // take effect.
        setStyle(STYLE_NORMAL, android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.invite_dialog, container, false);
        // Evaluated only once per view creation; the participants tab and its fragment are not
        // added later if invite rights change while the dialog is open.
        boolean showParticipantsTab = MeetingActivity.canInvite();

        TabLayout tabLayout = view.findViewById(R.id.inviteTabLayout);
        FrameLayout detailsLayout = view.findViewById(R.id.details);
        FrameLayout participantsLayout = view.findViewById(R.id.participants);
        joinButton = view.findViewById(R.id.inviteFloatingActionButton);
        joinButton.setVisibility(View.VISIBLE);

        joinButton.setOnClickListener(
                new ShareClickListener(this, 0)
        );

        FragmentActivity activity = requireActivity();
        int color = ContextCompat.getColor(activity, R.color.colorAccent);
        tabLayout.setSelectedTabIndicatorColor(color);

        TabLayout.Tab invitationTab = tabLayout.newTab();
        invitationTab.setText(getString(2131952218));
        tabLayout.addTab(invitationTab);
        // Tab index 1 exists only in this case, so any nonzero selectedTab means the participants
        // tab.
        if (showParticipantsTab) {
            TabLayout.Tab participantTab = tabLayout.newTab();
            participantTab.setText(getString(2131952213));
            tabLayout.addTab(participantTab);
        }

        tabLayout.addOnTabSelectedListener(
                new TabSelectionListener(this, detailsLayout, participantsLayout, showParticipantsTab)
        );

        Toolbar toolbar = view.findViewById(R.id.joinToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
        toolbar.setNavigationOnClickListener(
                new ShareClickListener(this, 1)
        );

        // The child fragment manager ties the hosted fragments to this dialog, so they are removed
        // along with it.
        FragmentManager detailsFragmentManager = this.getChildFragmentManager();
        FragmentTransaction detailsTransaction = detailsFragmentManager.beginTransaction();
        // replace, rather than add, swaps out any fragment already in the container when the view
        // is recreated instead of stacking a second one.
        detailsTransaction.replace(
                R.id.details,
                new MeetingInfoFragment(this.meeting),
                "JoinMeetingInfoFragment"
        );
        // Committed with commit() so the state-loss check stays on.
        detailsTransaction.commit();

        if (showParticipantsTab) {
            FragmentManager participantListFragmentManager = this.getChildFragmentManager();
            FragmentTransaction participantListTransaction = participantListFragmentManager.beginTransaction();
            participantListTransaction.replace(
                    R.id.participants,
                    new ParticipantListFragment(this.meeting),
                    "InviteMeetingInfoFragment"
            );
            participantListTransaction.commit();
        }

        // Sets the initial button state from selectedTab, which is 0 on first creation.
        updateJoinButton();
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * On tab 0 the floating button gets the share label and a copy icon, becomes visible and is
     * raised above its sibling views; on any other tab it is GONE.
     */
    public final void updateJoinButton() {
        if (selectedTab == 0) {
            ExtendedFloatingActionButton button = joinButton;
            button.setText(getString(R.string.meeting_menu_item_Share));
            // The icon is set only while the fragment is attached, because getContext() is null
            // after detaching; the text and visibility are updated either way.
            if (getContext() != null) {
                MaterialButton iconButton = joinButton;
                Context context = getContext();
                iconButton.setIcon(
                        ContextCompat.getDrawable(context, R.drawable.ic_content_copy_24px)
                );
            }
            joinButton.setVisibility(View.VISIBLE);
            joinButton.bringToFront();
        } else {
            joinButton.setVisibility(View.GONE);
        }
    }
}
