/*
 * Inflates a two-button chooser for a meeting link. Both buttons share one navigation listener
 * class, told apart by mode 0 for the guest button and 1 for sign-in, and each listener is given
 * this fragment.
 */
package com.lanralin.snapmobileandroid.video;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;

import app.meeting.listeners.JoinNavigationClickListener;

/**
 * First screen of a meeting link opened without a session: join as a guest or sign in.
 */
public final class JoinMeetingOrLoginFragment extends Fragment {
    public static int DEFAULT_INT;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_meeting_or_login, container, false);
        view.findViewById(R.id.join_as_guest_button).setOnClickListener(new JoinNavigationClickListener(this, 0));
        view.findViewById(R.id.join_sign_in_button).setOnClickListener(new JoinNavigationClickListener(this, 1));
        return view;
    }
}
