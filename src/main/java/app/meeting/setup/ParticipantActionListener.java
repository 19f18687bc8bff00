/*
 * A single listener type serving the participant list's adapters. Tapping an attendee opens a
 * popup menu for it, and removing an attendee drops it from the fragment's selectedList. A contact
 * update turns the contact into a participant attendee, adds it to the selection, and rebuilds the
 * merged contact list from buildParticipantList. Each path ends with updateLayoutVisibility so the
 * visible panel matches the lists.
 */
package app.meeting.setup;

import android.content.Context;
import android.widget.RelativeLayout;

import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.calls.CallHistoryFilter;
import app.calls.ContactsAdapter;
import androidx.appcompat.widget.PopupMenu;
import menus.PopupMenuItemListener;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.CallUpdateListener;
import listeners.AttendeeActionListener;
import listeners.AttendeeRemoveListener;
import meeting.Attendee;

import java.util.Locale;

public final class ParticipantActionListener implements CallUpdateListener, AttendeeActionListener, AttendeeRemoveListener {
    public final ParticipantListFragment fragment;

    public ParticipantActionListener(ParticipantListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAttendeeAction(Attendee item, int pos, RelativeLayout layout) {
        ParticipantListFragment fragment = this.fragment;
        Context context = fragment.getContext();
        PopupMenu contextMenu = new PopupMenu(context, layout);
        // Menu item clicks are handed to PopupMenuItemListener together with the tapped attendee,
        // its position and the menu.
        contextMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this, item, pos, contextMenu, 3));
        contextMenu.getMenuInflater().inflate(R.menu.generic_call_recents_popup, contextMenu.getMenu());
        contextMenu.show();
    }

    @Override
    public final void onAttendeeRemoved(Attendee attendee, int position) {
        ParticipantListFragment fragment = this.fragment;
        // ArrayList.remove uses Attendee.equals; when no equal element is present, the list is
        // unchanged but a fresh copy is still submitted.
        fragment.selectedList.remove(attendee);
        // The adapter receives a copy, so later changes to selectedList do not alter the list it
        // holds.
        fragment.selectedAdapter.submitList(new java.util.ArrayList<>(fragment.selectedList));
        fragment.updateLayoutVisibility();
    }

    @Override
    public final void onCallUpdated(Contact contact) {
        ParticipantListFragment fragment = this.fragment;

        // A null contact skips the adding step but still resets the filter and rebuilds the merged
        // list below.
        if (contact != null) {
            // The localized participant label is lower-cased with Locale.ROOT so the result does
            // not depend on the device locale's case rules.
            String role = fragment.getString(R.string.attendee_type_participant).toLowerCase(Locale.ROOT);
            Attendee attendee = new Attendee();
            attendee.applyContact(contact, fragment.getContext());
            attendee.roleCode = role;
            attendee.email = contact.getPrimaryEmail();
            attendee.name = contact.getFormattedName(fragment.getContext());
            attendee.domain = UserSession.getDomain();
            attendee.extension = contact.getExtension();
            attendee.phoneNumber = contact.getDisplayName();
            // isSelf is true only when the contact's extension equals the signed-in subscriber
            // user.
            attendee.isSelf = contact.getExtension() != null
                    && contact.getExtension().equals(UserSession.getSubscriberUser());

            // Set existing user
            if (contact.getExtension() != null && !contact.getExtension().equals("")) {
                // uid becomes "extension@domain", e.g. extension "101" and domain "d" give
                // "101@d". A null or empty extension keeps whatever uid applyContact set.
                attendee.uid = contact.getExtension() + "@" + UserSession.getDomain();
            }

            // The duplicate check uses Attendee.equals, so picking the same contact twice adds a
            // second entry unless equals treats the two new attendees as equal.
            if (!fragment.selectedList.contains(attendee)) {
                fragment.selectedList.add(attendee);
            }

            fragment.selectedAdapter.submitList(new java.util.ArrayList<>(fragment.selectedList));
            fragment.updateLayoutVisibility();
        }

        fragment.ready = true;
        ContactsAdapter adapter = fragment.mergedAdapter;
        CallHistoryFilter filter = adapter.filter;
        if (filter != null) {
            // Resets the filter's stored query to an empty string before the item list is
            // replaced.
            filter.lastQuery = "";
        }

        // items keeps the rebuilt list, and the adapter is given a separate copy of it.
        adapter.items = fragment.buildParticipantList();
        adapter.submitList(new java.util.ArrayList<>(adapter.items));
        fragment.updateLayoutVisibility();
    }
}
