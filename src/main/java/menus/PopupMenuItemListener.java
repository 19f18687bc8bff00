/*
 * Handles one tap on an attendee's popup menu: it dismisses the menu, then either reports a
 * removal to the owner or sets the attendee's role from the item title and refreshes the owner's
 * lists. The owner is cast by kind, so it has to match: a ParticipantActionListener for kind 3, a
 * MeetingPeopleFragment for any other kind.
 */
package menus;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.lanralin.snapmobileandroid.R;

import java.util.Locale;

import app.meeting.setup.MeetingPeopleFragment;
import app.meeting.setup.ParticipantActionListener;
import meeting.Attendee;

/**
 * The attendee row menu: the chosen item gives the attendee that role (host, presenter or
 * participant) or removes it. Kind 3 serves the invite dialog's participant list, kind 4 the
 * meeting setup people list.
 */
public final class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final Object owner;
    public final Attendee attendee;
    public final int position;
    public final PopupMenu menu;
    public final int kind;

    public PopupMenuItemListener(Object owner, Attendee attendee, int position, PopupMenu menu, int kind) {
        this.owner = owner;
        this.attendee = attendee;
        this.position = position;
        this.menu = menu;
        this.kind = kind;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        menu.dismiss();
        if (item.getItemId() == R.id.menu_attendee_remove) {
            // Only 3 is tested; 4 or any other kind takes the meeting people path.
            if (kind == 3) {
                ((ParticipantActionListener) owner).onAttendeeRemoved(attendee, position);
            } else {
                ((MeetingPeopleFragment) owner).onAttendeeRemoved(attendee, position);
            }
            return true;
        }
        // The role is the item title lowercased with Locale.ROOT, e.g. Presenter becomes
        // presenter, whatever the device language.
        attendee.roleCode = item.getTitle().toString().toLowerCase(Locale.ROOT);
        if (kind == 3) {
            ParticipantActionListener listener = (ParticipantActionListener) owner;
            // Both adapters are redrawn in full; position is not used on this path.
            listener.fragment.existingAdapter.notifyDataSetChanged();
            listener.fragment.selectedAdapter.notifyDataSetChanged();
        } else {
            MeetingPeopleFragment fragment = (MeetingPeopleFragment) owner;
            fragment.attendeeAdapter.notifyItemChanged(position);
            // The list object itself is stored on the meeting, so the view model's meeting refers
            // to the fragment's attendees list.
            fragment.viewModel.meeting.attendees = fragment.attendees;
        }
        return true;
    }
}
