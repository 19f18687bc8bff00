/*
 * Copies the text of a setup field onto the meeting as the user types: index 0 fills the name and
 * any other index the description.
 */
package app.meeting.setup;

import android.text.Editable;
import android.text.TextWatcher;

public final class TrimmedTextWatcher implements TextWatcher {
    public final int index;
    public final SetupMeetingFragment fragment;
    public TrimmedTextWatcher(SetupMeetingFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        SetupMeetingFragment fragment = this.fragment;
        switch (index) {
            case 0: {
                // Trimmed on each change, so "  Team sync " is stored as "Team sync"; unlike the
                // other setup listeners, nothing is pushed to the view model here.
                fragment.meeting.name = s.toString().trim();
                break;
            }
            default: {
                fragment.meeting.description = s.toString().trim();
                break;
            }
        }
    }
    @Override
    public void afterTextChanged(Editable s) {
    }
}
