/*
 * Keeps two lists in step: the meeting objects and the titles the adapter shows. Both are rebuilt
 * together from the helper's upcoming-meetings data each time it changes, so a row's position is
 * also its meeting's index. The view model is taken from the activity, so this screen and the edit
 * screen share one repository and helper.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.ArrayList;
import java.util.List;

import app.callhistory.UserSession;
import app.util.CallIdMapper;
import meeting.VideoMeeting;
import navigation.Screen;
import org.linphone.LinphoneActivity;
import video.meetings.MeetingRepository;
import video.meetings.VideoMeetingsHelper;

/**
 * The user's meetings (the videoMeetingsFragment destination that the edit screen returns to):
 * read from the server each time the list is shown (request code 1 of the meetings helper); a
 * meeting opens its details, and the button schedules a new one.
 */
public final class VideoMeetingsFragment extends Fragment {
    public MeetingRepository viewModel;
    /**
     * Kept in the same order as the adapter rows, which the click handler relies on.
     */
    public final List<VideoMeeting> meetings = new ArrayList<>();
    public ArrayAdapter<String> adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(MeetingRepository.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_meetings, container, false);
        ListView list = view.findViewById(R.id.meetings_list);
        // Starts empty; rows are added only by the observer.
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, row, position, id) -> {
            Bundle extras = new Bundle();
            // position indexes meetings directly, which holds because the adapter was filled from
            // this list in order.
            extras.putSerializable("meeting", meetings.get(position));
            ((LinphoneActivity) requireActivity()).changeFragment(Screen.MEETING_DETAILS, extras);
        });
        view.findViewById(R.id.meetings_schedule_button).setOnClickListener(v ->
                NavHostFragment.findNavController(this).navigate(R.id.editVideoMeetingFragment));
        ((VideoMeetingsHelper) viewModel.repository.source).upcomingMeetings.observe(getViewLifecycleOwner(), value -> {
            // Cleared first so a repeated read replaces the list instead of adding to it; a null
            // value leaves it empty.
            meetings.clear();
            if (value != null) {
                meetings.addAll((List<VideoMeeting>) value);
            }
            adapter.clear();
            for (VideoMeeting meeting : meetings) {
                // As the details screen titles it: an unnamed meeting shows its type.
                adapter.add(meeting.getName().equals("") ? CallIdMapper.capitalize(meeting.getType()) : meeting.getName());
            }
            // The empty-list message shows only when no meeting came back.
            view.findViewById(R.id.meetings_empty).setVisibility(meetings.isEmpty() ? View.VISIBLE : View.GONE);
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        VideoMeetingsHelper helper = (VideoMeetingsHelper) viewModel.repository.source;
        // Sent on every resume, including the return from the edit screen, so the list is read
        // again; the helper is passed as the request's handlers, with request code 1.
        VolleyUtility.sendRequestWithRetry(helper.context, UserSession.instance.apiBaseUrl, MeetingRepository.baseParams("read"), helper, helper, helper, 1, null);
    }
}
