/*
 * Participants tab of MeetingInviteDialog. It holds two attendee lists, existingList and
 * selectedList, and three adapters: mergedAdapter over the sorted contact list from
 * buildParticipantList, existingAdapter over existingList, and selectedAdapter over selectedList.
 * The adapters are built in onCreate and only attached in onCreateView. ParticipantActionListener
 * feeds taps, removals and picked contacts back into the lists, and updateLayoutVisibility then
 * shows one panel and toggles the invite button. InviteClickListener sends the selection and
 * clears it, and the search field gets an EnterKeyListener and a SearchTextWatcher.
 */
package app.meeting.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.CallHistoryAdapter;
import app.calls.ContactsAdapter;
import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.chat.EnterKeyListener;
import sorting.ContactComparator;
import app.ui.SearchTextWatcher;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import meeting.Attendee;
import meeting.VideoMeeting;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ParticipantListFragment extends Fragment {

    public ParticipantListFragment(VideoMeeting meeting) {
        this.meeting = meeting;
    }

    public final VideoMeeting meeting;
    /**
     * Attendees listed in the existing panel; any contact that equals one of their contacts is
     * left out of buildParticipantList's result.
     */
    public final ArrayList existingList = new ArrayList<Attendee>();
    /**
     * Attendees picked but not yet invited. ParticipantActionListener adds and removes entries,
     * and InviteClickListener hands the list to the meeting controller and clears it.
     */
    public final ArrayList selectedList = new ArrayList<Attendee>();
    public ContactsAdapter mergedAdapter;
    public CallHistoryAdapter existingAdapter;
    public CallHistoryAdapter selectedAdapter;
    public LinearLayout emptyLayout;
    public LinearLayout loadingLayout;
    public LinearLayout inviteLayout;
    public LinearLayout existingLayout;
    public LinearLayout selectedLayout;
    public EditText searchField;
    public ImageButton clearButton;
    public ExtendedFloatingActionButton inviteButton;
    public boolean ready = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters are created once per fragment instance here; onCreateView only attaches them,
        // so they must exist before the view is built.
        mergedAdapter = new ContactsAdapter(
                buildParticipantList(),
                new ParticipantActionListener(this)
        );

        // Passes the meeting's user, or an empty string when the fragment was given no meeting.
        existingAdapter = new CallHistoryAdapter(
                null,
                new ParticipantActionListener(this),
                new com.google.firebase.messaging.r_2(18, this),
                meeting != null ? meeting.user : ""
        );

        existingAdapter.submitList(new ArrayList<>(existingList));

        // Each ParticipantActionListener holds only a reference to this fragment, so every
        // instance updates the same lists and panels.
        selectedAdapter = new CallHistoryAdapter(
                new ParticipantActionListener(this),
                new ParticipantActionListener(this),
                null,
                meeting != null ? meeting.user : ""
        );

        selectedAdapter.submitList(new ArrayList<>(selectedList));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.participant_list_fragment, viewGroup, false);

        existingLayout = view.findViewById(R.id.currentlyInvitedLayout);
        emptyLayout = view.findViewById(R.id.emptyLayout);
        selectedLayout = view.findViewById(R.id.selectedLayout);
        inviteLayout = view.findViewById(R.id.addLayout);
        loadingLayout = view.findViewById(R.id.inviteProgressLayout);
        clearButton = view.findViewById(R.id.clearButton);
        searchField = view.findViewById(R.id.searchField);
        inviteButton = view.findViewById(R.id.inviteFloatingActionButton);

        // Hidden here; updateLayoutVisibility below shows it again when the selection is not
        // empty and inviting is allowed.
        inviteButton.setVisibility(View.GONE);

        RecyclerView existingRecyclerView = view.findViewById(R.id.currentlyInvitedRecyclerView);
        existingRecyclerView.setHasFixedSize(true);
        existingRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        existingRecyclerView.setAdapter(existingAdapter);

        RecyclerView selectedRecyclerView = view.findViewById(R.id.selectedRecyclerView);
        selectedRecyclerView.setHasFixedSize(true);
        selectedRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        selectedRecyclerView.setAdapter(selectedAdapter);

        RecyclerView masterListRecyclerView = view.findViewById(R.id.addToMeetingRecyclerView);
        masterListRecyclerView.setHasFixedSize(true);
        masterListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        masterListRecyclerView.setAdapter(mergedAdapter);

        // Action 0 sends the invites; action 1 only clears the search text.
        inviteButton.setOnClickListener(new InviteClickListener(this, 0));
        clearButton.setOnClickListener(new InviteClickListener(this, 1));

        if (searchField != null) {
            searchField.setOnKeyListener(new EnterKeyListener(this, 1));
            searchField.addTextChangedListener(new SearchTextWatcher(3, this));
        }

        // Called last so the panels match the lists at creation; for example, an empty selection
        // and an empty existing list show only the empty panel.
        updateLayoutVisibility();
        return view;
    }

    /**
     * Panels are chosen by priority. A non-empty selection shows only the selected panel and the
     * invite button. Otherwise a non-empty existing list shows only the existing panel. Otherwise
     * only the empty panel shows. The invite and loading panels are hidden in every branch, and
     * each panel is null-checked individually.
     */
    public final void updateLayoutVisibility() {
        if (this.selectedList.size() > 0) {
            View emptyReplacement = emptyLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            emptyReplacement = inviteLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            emptyReplacement = loadingLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            emptyReplacement = existingLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            emptyReplacement = selectedLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.VISIBLE);
            }

            setInviteButtonVisible(true);
        } else if (this.existingList.size() > 0) {
            View emptyReplacement = emptyLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            emptyReplacement = inviteLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            emptyReplacement = loadingLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            emptyReplacement = existingLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.VISIBLE);
            }

            emptyReplacement = selectedLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            setInviteButtonVisible(false);
        } else {
            LinearLayout emptyView = emptyLayout;
            if (emptyView != null) {
                emptyView.setVisibility(0);
            }

            View emptyReplacement = existingLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            emptyReplacement = loadingLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            emptyReplacement = inviteLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            emptyReplacement = selectedLayout;
            if (emptyReplacement != null) {
                emptyReplacement.setVisibility(LinearLayout.GONE);
            }

            setInviteButtonVisible(false);
        }
    }

    /**
     * Shows only the invite panel and hides the invite button; unlike updateLayoutVisibility, it
     * does not look at either list.
     */
    public static void showInviteLayout(ParticipantListFragment fragment) {
        View emptyView = fragment.emptyLayout;
        if (emptyView != null) {
            emptyView.setVisibility(8);
        }

        emptyView = fragment.inviteLayout;
        if (emptyView != null) {
            emptyView.setVisibility(0);
        }

        emptyView = fragment.loadingLayout;
        if (emptyView != null) {
            emptyView.setVisibility(8);
        }

        emptyView = fragment.existingLayout;
        if (emptyView != null) {
            emptyView.setVisibility(8);
        }

        emptyView = fragment.selectedLayout;
        if (emptyView != null) {
            emptyView.setVisibility(8);
        }

        fragment.setInviteButtonVisible(false);
    }

    /**
     * Linear scan that compares each existing attendee's contact to the given one with equals, so
     * buildParticipantList does work proportional to contacts times existing attendees.
     */
    public final boolean isAlreadyListed(Contact contact) {
        Iterator<Attendee> iterator = existingList.iterator();
        while (iterator.hasNext()) {
            Attendee attendee = iterator.next();
            if (attendee.contact.equals(contact)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Collects regular and shared contacts unless session.directoryHidden is set, and always
     * collects other contacts, skipping nulls and contacts already in existingList. Each contact
     * with at least one email is expanded by expandGroup into itself plus one entry per email, so
     * a contact with two emails contributes three entries. Duplicates across the three sources are
     * not removed.
     */
    public final ArrayList buildParticipantList() {
        ArrayList list = new ArrayList<Contact>();
        UserSession session = UserSession.instance;

        if (!session.directoryHidden) {
            for (Contact contact : (ArrayList<Contact>) ServerContact.regularContacts) {
                if (contact != null && !isAlreadyListed(contact)) {
                    List<String> emails = contact.getEmails();
                    if (emails != null && !emails.isEmpty()) {
                        list.addAll(expandGroup(contact));
                    } else {
                        list.add(contact);
                    }
                }
            }
            for (Contact contact : (ArrayList<Contact>) ServerContact.sharedContacts) {
                if (contact != null && !isAlreadyListed(contact)) {
                    List<String> emails = contact.getEmails();
                    if (emails != null && !emails.isEmpty()) {
                        list.addAll(expandGroup(contact));
                    } else {
                        list.add(contact);
                    }
                }
            }
        }

        for (Contact contact : (ArrayList<Contact>) ServerContact.otherContacts) {
            if (contact != null && !isAlreadyListed(contact)) {
                List<String> emails = contact.getEmails();
                if (emails != null && !emails.isEmpty()) {
                    list.addAll(expandGroup(contact));
                } else {
                    list.add(contact);
                }
            }
        }

        // The list is sorted in place with ContactComparator before it is returned.
        list.sort(
                new ContactComparator(
                        12,
                        this
                )
        );

        return list;
    }

    /**
     * Returns the contact followed by one copy per email. Each copy carries only that one email,
     * has its extension and phone numbers cleared, and has a last name with a bracketed
     * string-resource suffix. ServerContact copies come from new ServerContact(contact, context),
     * so their other fields start from the original. Other contacts become fresh ContactCards with
     * only the first and last name set. For example, "Lee" with emails a and b gives the original,
     * a copy with a, and a copy with b.
     */
    public final ArrayList expandGroup(Contact contact) {
        ArrayList expanded = new ArrayList<Contact>();
        expanded.add(contact);

        for (String email : (ArrayList<String>) contact.getEmails()) {
            Contact newContact;
            ArrayList tempEmails;

            if (contact instanceof ServerContact) {
                tempEmails = new ArrayList<String>();
                tempEmails.add(email);
                newContact = new ServerContact(contact, getContext());
                newContact.extension = null;
                newContact.setHomeNumber(null);
                newContact.setWorkNumber(null);
                newContact.cellNumber = null;
                newContact.emails = tempEmails;
                newContact.setLastName(contact.getLastName() + " (" + getString(2131952048) + ")");
            } else {
                tempEmails = new ArrayList<String>();
                tempEmails.add(email);
                ContactCard card = new ContactCard();
                newContact = card;
                newContact.extension = null;
                card.homeNumber = null;
                card.workNumber = null;
                card.cellNumber = null;
                newContact.emails = tempEmails;
                card.firstName = contact.getFirstName();
                card.lastName = contact.getLastName() + " (" + getString(2131952048) + ")";
            }

            expanded.add(newContact);
        }

        return expanded;
    }

    /**
     * When canInvite() is false, the button keeps its current visibility, which onCreateView set
     * to GONE, so it stays hidden for users who cannot invite.
     */
    public final void setInviteButtonVisible(boolean visible) {
        if (!MeetingActivity.canInvite()) {
            return;
        }
        inviteButton.setVisibility(visible ? 0 : 8);
        if (visible) {
            // bringToFront raises the button above sibling views in the same parent, so it draws
            // over the list panels.
            inviteButton.bringToFront();
        }
    }
}
