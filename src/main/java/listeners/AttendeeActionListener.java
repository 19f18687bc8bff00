package listeners;

import android.widget.RelativeLayout;

import meeting.Attendee;

/**
 * Told when the action area of an attendee row is tapped; the layout anchors the row's menu.
 */
public interface AttendeeActionListener {
    /**
     * Layout is the row view the popup menu is anchored to.
     */
    void onAttendeeAction(Attendee attendee, int position, RelativeLayout layout);
}
