/*
 * Stores a spinner's selected position as the recurrence interval and pushes the change to the
 * view model. Every index runs the same code: position 0 means an interval of 1, position 4 an
 * interval of 5.
 */
package app.meeting.setup;

import android.view.View;
import android.widget.AdapterView;

public final class SelectionListener implements AdapterView.OnItemSelectedListener {
    public final int index;
    public final SetupMeetingFragment fragment;
    public SelectionListener(SetupMeetingFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        SetupMeetingFragment fragment = this.fragment;
        switch (index) {
            case 0: {
                // The +1 turns the zero-based position into an interval count that starts at 1.
                fragment.recurrence.interval = position + 1;
                fragment.pushStateToViewModel();
                break;
            }
            case 1: {
                fragment.recurrence.interval = position + 1;
                fragment.pushStateToViewModel();
                break;
            }
            default: {
                fragment.recurrence.interval = position + 1;
                fragment.pushStateToViewModel();
                break;
            }
        }
    }
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
