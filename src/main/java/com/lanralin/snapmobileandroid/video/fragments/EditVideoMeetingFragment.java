package com.lanralin.snapmobileandroid.video.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.R;

import java.util.ArrayList;

import app.meeting.setup.EditMeetingObserver;
import app.meeting.setup.MeetingPeopleFragment;
import app.meeting.setup.MeetingSaveTask;
import app.meeting.setup.SetupMeetingFragment;
import meeting.ContactRecord;
import meeting.VideoMeeting;
import video.meetings.MeetingRepository;
import video.meetings.VideoMeetingsHelper;

/**
 * Schedules a new meeting or edits one: the setup form and the invitees, saved together; a new
 * meeting first gets its id from the server.
 */
public final class EditVideoMeetingFragment extends Fragment {
    public static int DEFAULT_INT;

    public MeetingRepository viewModel;
    public VideoMeeting meeting;
    public ContactRecord detailsHolder;
    public boolean isEditing;
    public boolean startsNow;
    public Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            meeting = (VideoMeeting) getArguments().getSerializable("video_meeting");
            startsNow = getArguments().getBoolean("starts_now");
        }
        isEditing = meeting != null;
        viewModel = new ViewModelProvider(requireActivity()).get(MeetingRepository.class);
        if (isEditing) {
            // The editor works on a copy: the list and the details keep the meeting as it was read.
            // Recreated (a rotation), it goes on with the copy the activity's view model holds.
            viewModel.meeting = meeting = savedInstanceState != null ? viewModel.meeting : new Gson().fromJson(new Gson().toJson(meeting), VideoMeeting.class);
            // Saving needs the meeting's record; an edited meeting already has its id.
            detailsHolder = new ContactRecord();
            detailsHolder.id = meeting.id;
            detailsHolder.registrationId = meeting.registrationId;
        } else if (savedInstanceState == null) {
            // Only a new editor starts a meeting and reserves it; a recreated one keeps its draft.
            viewModel.meeting = new VideoMeeting();
            // The shared attendee list still holds the last details read; a new meeting starts with none.
            ((VideoMeetingsHelper) viewModel.repository.source).attendees.setValue(new ArrayList<>());
            viewModel.reserveMeeting();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_video_meeting, container, false);
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.edit_meeting_setup_container, new SetupMeetingFragment(startsNow, isEditing))
                    .replace(R.id.edit_meeting_people_container, new MeetingPeopleFragment())
                    .commit();
        }
        view.findViewById(R.id.edit_meeting_save_button).setOnClickListener(v -> {
            progressDialog = ProgressDialog.show(requireContext(), null, getString(R.string.meeting_saving), true);
            v.post(new MeetingSaveTask(0, this));
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        VideoMeetingsHelper helper = (VideoMeetingsHelper) viewModel.repository.source;
        helper.meetingDetails.observe(getViewLifecycleOwner(), new EditMeetingObserver(this, 0));
        helper.selectedMeeting.observe(getViewLifecycleOwner(), new EditMeetingObserver(this, 1));
        helper.scheduleUpdateResult.observe(getViewLifecycleOwner(), new EditMeetingObserver(this, 2));
        helper.updateResult.observe(getViewLifecycleOwner(), new EditMeetingObserver(this, 3));
    }

    // Back to the meeting list (past an edited meeting's details), which reads the meetings again when it is shown.
    public static void reloadMeetings(EditVideoMeetingFragment fragment) {
        NavHostFragment.findNavController(fragment).popBackStack(R.id.videoMeetingsFragment, false);
    }
}
