/*
 * Keeps a pair of radio buttons and meeting.type in step. Index 0 treats a check as choosing
 * "conference", any other index as choosing "presentation"; either way the type is pushed to the
 * view model and the two radios are set to opposite states.
 */
package app.meeting.setup;

import android.widget.CompoundButton;

public final class PresentationToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int index;
    public final SetupMeetingFragment fragment;
    public PresentationToggleListener(SetupMeetingFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SetupMeetingFragment fragment = this.fragment;
        switch (index) {
            case 0: {
                String type;
                if (!isChecked) {
                    type = "presentation";
                } else {
                    type = "conference";
                }
                fragment.meeting.type = type;
                fragment.pushStateToViewModel();

                // setChecked only notifies listeners when a state actually changes, so the
                // mirrored update settles after one round instead of bouncing back and forth.
                fragment.conferenceRadio.setChecked(isChecked);
                fragment.nonConferenceRadio.setChecked(!isChecked);
                break;
            }
            default: {
                String type;
                if (isChecked) {
                    type = "presentation";
                } else {
                    type = "conference";
                }
                fragment.meeting.type = type;
                fragment.pushStateToViewModel();

                fragment.nonConferenceRadio.setChecked(isChecked);
                fragment.conferenceRadio.setChecked(!isChecked);
                break;
            }
        }
    }
}
