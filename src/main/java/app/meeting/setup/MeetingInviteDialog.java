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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import meeting.VideoMeeting;

/**
 * Full-screen invite dialog with a details tab and, if the user may invite, a participants tab.
 */
public final class MeetingInviteDialog extends DialogFragment {
    public final VideoMeeting meeting;
    public int selectedTab = 0;
    public ExtendedFloatingActionButton joinButton;

    public MeetingInviteDialog(VideoMeeting meeting) {
        this.meeting = meeting;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        B(android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = requireActivity().getLayoutInflater().inflate(R.layout.invite_dialog, container, false);
        // Read once at creation; a change in invite permission later does not add or remove the
        // tab.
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
        Object checker = G.f_2.a;
        int color = G.b_2.a(activity, R.color.colorAccent);
        tabLayout.setSelectedTabIndicatorColor(color);

        // Tabs are added in order so index 0 is always details; TabSelectionListener depends on
        // that index.
        s3.g_2 invitationTab = tabLayout.i();
        invitationTab.d(getString(2131952218));
        tabLayout.b(invitationTab);
        if (showParticipantsTab) {
            s3.g_2 participantTab = tabLayout.i();
            participantTab.d(getString(2131952213));
            tabLayout.b(participantTab);
        }

        tabLayout.a(
                new TabSelectionListener(this, detailsLayout, participantsLayout, showParticipantsTab)
        );

        Toolbar toolbar = view.findViewById(R.id.joinToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_close_black_24dp);
        toolbar.setNavigationOnClickListener(
                new ShareClickListener(this, 1)
        );

        FragmentManager detailsFragmentManager = this.getChildFragmentManager();
        androidx.fragment.app.a_2 detailsTransaction = new androidx.fragment.app.a_2(detailsFragmentManager);
        detailsTransaction.j(
                R.id.details,
                new MeetingInfoFragment(this.meeting),
                "JoinMeetingInfoFragment"
        );
        // Committed with false so the state-loss check stays on.
        detailsTransaction.e(false);

        // The participant fragment exists only with the participants tab, so its panel stays empty
        // otherwise.
        if (showParticipantsTab) {
            FragmentManager participantListFragmentManager = this.getChildFragmentManager();
            androidx.fragment.app.a_2 participantListTransaction = new androidx.fragment.app.a_2(participantListFragmentManager);
            participantListTransaction.j(
                    R.id.participants,
                    new ParticipantListFragment(this.meeting),
                    "InviteMeetingInfoFragment"
            );
            participantListTransaction.e(false);
        }

        // Called after the button is bound; it runs before any tab event, with selectedTab still
        // 0.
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

    public final void updateJoinButton() {
        if (selectedTab == 0) {
            ExtendedFloatingActionButton button = joinButton;
            button.setText(getString(R.string.meeting_menu_item_Share));
            // The icon is only set while attached; the text uses getString, which already needs a
            // context.
            if (getContext() != null) {
                MaterialButton iconButton = joinButton;
                Context context = getContext();
                Object lock = G.f_2.a;
                iconButton.setIcon(
                        G.a_2.b(context, R.drawable.ic_content_copy_24px)
                );
            }
            joinButton.setVisibility(View.VISIBLE);
            joinButton.bringToFront();
        } else {
            joinButton.setVisibility(View.GONE);
        }
    }
}
