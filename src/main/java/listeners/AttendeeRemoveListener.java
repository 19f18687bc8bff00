package listeners;

import meeting.Attendee;

/**
 * Told when the remove control of an attendee row is tapped.
 */
public interface AttendeeRemoveListener {
    /**
     * Position is the tapped row's index in its list.
     */
    void onAttendeeRemoved(Attendee attendee, int position);
}
