/*
 * Collects a guest's name and email for a meeting link and, once both are non-blank after
 * trimming, replaces itself with the join preview, which receives the meeting and the two values
 * as arguments. Each input gets its own text watcher, told apart by the second argument (0 for
 * name, 1 for email), and the join button runs the check.
 */
package com.lanralin.snapmobileandroid.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

import app.meeting.listeners.GuestLoginTextWatcher;
import meeting.VideoMeeting;

/**
 * Guest sign-in for a meeting link: a name and an email, both required, then the join preview.
 */
public final class GuestLoginFragment extends Fragment {
    public EditText nameEditText;
    public TextInputLayout nameLayout;
    public EditText emailEditText;
    public TextInputLayout emailLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guest_login, container, false);
        nameEditText = view.findViewById(R.id.guest_name_input);
        nameLayout = view.findViewById(R.id.guest_name_layout);
        emailEditText = view.findViewById(R.id.guest_email_input);
        emailLayout = view.findViewById(R.id.guest_email_layout);
        nameEditText.addTextChangedListener(new GuestLoginTextWatcher(this, 0));
        emailEditText.addTextChangedListener(new GuestLoginTextWatcher(this, 1));
        view.findViewById(R.id.guest_join_button).setOnClickListener(v -> join());
        return view;
    }

    // Both fields must hold text; the meeting id of the link goes on to the join preview.
    private void join() {
        String name = nameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();
        // Only one error is set per tap. With both fields blank, the name layout gets it, and the
        // email field is reported on a later tap.
        if (name.isEmpty() || email.isEmpty()) {
            (name.isEmpty() ? nameLayout : emailLayout).setError(getString(R.string.meeting_field_required));
            return;
        }
        VideoMeeting meeting = new VideoMeeting();
        // A missing arguments bundle or id leaves the meeting id unassigned here instead of
        // failing, and the preview still opens with that meeting.
        if (getArguments() != null && getArguments().getString("id") != null) {
            meeting.id = getArguments().getString("id");
        }
        Bundle args = new Bundle();
        args.putSerializable("video_meeting", meeting);
        args.putString("name", name);
        args.putString("email", email);
        FragmentJoinMeetingPreview preview = new FragmentJoinMeetingPreview();
        preview.setArguments(args);
        // The preview takes over the container that holds this fragment's view, so the view must
        // exist; requireView throws otherwise. The back stack entry lets Back return to this form.
        getParentFragmentManager().beginTransaction().replace(((ViewGroup) requireView().getParent()).getId(), preview).addToBackStack(null).commit();
    }
}
