/*
 * Builds the people tab of meeting setup: a list of attendees and a list of contacts that can
 * still be invited. onCreate assembles the invitable contacts from the regular, other and, unless
 * disabled, shared contact lists minus the user's own profile; onCreateView wires one RecyclerView
 * to each adapter; onViewCreated adds the user as organizer. Adding or removing an attendee moves
 * the contact between the two lists and resubmits copies to both adapters. Only one of the search,
 * placeholder, attendee or contacts layouts is made visible at a time.
 */
package app.meeting.setup;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.calls.CallHistoryAdapter;
import app.calls.ContactsAdapter;
import listeners.AttendeeActionListener;
import listeners.AttendeeRemoveListener;
import app.chat.EnterKeyListener;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.CallUpdateListener;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import video.meetings.MeetingRepository;
import menus.PopupMenuItemListener;
import meeting.Attendee;
import meeting.VideoMeeting;
import app.contactcenter.ObserverDispatcher;
import app.callhistory.Contact;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.ui.SearchTextWatcher;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the meeting attendees and the contacts still available to invite, and keeps
 * viewModel.meeting.attendees pointing at the current list.
 */
public class MeetingPeopleFragment extends Fragment implements AttendeeRemoveListener, AttendeeActionListener, CallUpdateListener {

    public static final int DEFAULT_STATE = 0;

    public RelativeLayout footerLayout;
    public EditText searchField;
    /**
     * Obtained from the activity's ViewModelProvider in onCreate, so any other fragment of the
     * same activity asking for MeetingRepository gets this same instance and meeting.
     */
    public MeetingRepository viewModel;
    public LinearLayout placeholderLayout, searchLayout, attendeesLayout, contactsLayout;

    public ArrayList<Attendee> attendees;
    public CallHistoryAdapter attendeeAdapter;
    public ContactsAdapter availableAdapter;
    public ImageButton clearButton;
    /**
     * Contacts that are not attendees; handed directly to availableAdapter's constructor, while
     * later updates submit copies of it.
     */
    public ArrayList<Contact> availableAttendees;
    public VideoMeeting meeting;
    public boolean needsReset = true;

    /**
     * Shows only the placeholder layout.
     */
    public static void showPlaceholder(MeetingPeopleFragment fragment) {
        if (fragment.searchLayout != null) {
            fragment.searchLayout.setVisibility(View.GONE);
        }
        if (fragment.placeholderLayout != null) {
            fragment.placeholderLayout.setVisibility(View.VISIBLE);
        }
        if (fragment.contactsLayout != null) {
            fragment.contactsLayout.setVisibility(View.GONE);
        }
        if (fragment.attendeesLayout != null) {
            fragment.attendeesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the search layout.
     */
    public void showSearchLayout() {
        if (searchLayout != null) {
            searchLayout.setVisibility(View.VISIBLE);
        }
        if (attendeesLayout != null) {
            attendeesLayout.setVisibility(View.GONE);
        }
        if (placeholderLayout != null) {
            placeholderLayout.setVisibility(View.GONE);
        }
        if (contactsLayout != null) {
            contactsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the attendee list.
     */
    public void showAttendeesLayout() {
        if (searchLayout != null) {
            searchLayout.setVisibility(View.GONE);
        }
        if (placeholderLayout != null) {
            placeholderLayout.setVisibility(View.GONE);
        }
        if (contactsLayout != null) {
            contactsLayout.setVisibility(View.GONE);
        }
        if (attendeesLayout != null) {
            attendeesLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the participant context menu anchored on the tapped row; PopupMenuItemListener
     * receives the attendee, its position and the popup so a chosen item can act on that row.
     */
    @Override
    public void onAttendeeAction(Attendee attendee, int position, RelativeLayout attendeeLayout) {
        Context context = getContext();
        PopupMenu popup = new PopupMenu(context, attendeeLayout);
        popup.setOnMenuItemClickListener(new PopupMenuItemListener(this, attendee, position, popup, 4));
        popup.getMenuInflater().inflate(R.menu.context_participant_menu, popup.getMenu());
        popup.show();
    }

    /**
     * A contact arriving here becomes an attendee with the lowercased pending-invite role, a toast
     * names it, and the search is cleared so the attendee list shows again.
     */
    @Override
    public void onCallUpdated(Contact contact) {

        if (contact != null) {
            addAttendee(contact, getString(R.string.pending_invite).toLowerCase(Locale.ROOT));
        }

        // The %s in participant_added is replaced by plain text substitution, not String.format.
        Toast.makeText(requireContext(), getString(R.string.participant_added).replace("%s", contact.getFormattedName(getContext())),
                Toast.LENGTH_SHORT).show();
        resetSearch();
    }

    /**
     * Reverse of addAttendee: the attendee leaves the attendee list and its contact is appended
     * back to the end of the available list. Both adapters receive new ArrayList copies rather
     * than the live lists.
     */
    @Override
    public void onAttendeeRemoved(Attendee attendee, int position) {
        attendees.remove(attendee);
        attendeeAdapter.submitList(new ArrayList<>(attendees));
        attendeeAdapter.notifyItemRemoved(position);

        availableAttendees.add(attendee.contact);
        availableAdapter.submitList(new ArrayList<>(availableAttendees));
        Log.d("SetupPeopleFragment", "onMeetingParticipantRemoved: Updating meeting attendees: " + attendees.size());
        // The same list object is assigned each time, so the meeting holds this fragment's live
        // attendee list.
        viewModel.meeting.attendees = attendees;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(MeetingRepository.class);
        meeting = viewModel.meeting;
        // Repository LiveData updates are routed to this fragment through ObserverDispatcher and
        // stop with this fragment's lifecycle.
        viewModel.repository.getLiveData().observe(this, new ObserverDispatcher(7, this));

        attendees = new ArrayList<>();

        // Starts from a copy, so the removals and additions below never change
        // ServerContact.regularContacts itself.
        ArrayList<Contact> combinedContacts = new ArrayList<>(ServerContact.regularContacts);

        // Keeps the user out of the invitable contacts, because onViewCreated adds them as the
        // organizer.
        if (!combinedContacts.remove(UserSession.instance.buildProfile(getContext()))) {
            // If this user's profile wasn't in the contact list, remove the contact with the same extension:
            combinedContacts.remove(ContactUtility.findContact(UserSession.instance.buildProfile(getContext()).getExtension()));
        }

        combinedContacts.addAll(ServerContact.otherContacts);

        if (!UserSession.instance.sharedContactsDisabled) {
            combinedContacts.addAll(ServerContact.sharedContacts); // Only when shared contacts aren't disabled
        }

        if (!attendees.isEmpty()) {
            for (Attendee attendee : attendees) {
                combinedContacts.remove(attendee.contact);
            }
        }

        availableAttendees = combinedContacts;
        availableAdapter = new ContactsAdapter(availableAttendees, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_setup_people, container, false);
        footerLayout = rootView.findViewById(R.id.callFooterLayout);
        // Index 1 selects the KeyboardPaddingListener branch that pads footerLayout while the
        // keyboard is open.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardPaddingListener(this, rootView, 1));

        // meeting was read from the view model in onCreate and may be null; the adapter then gets
        // an empty organizer.
        String organizer = meeting != null ? meeting.user : "";
        attendeeAdapter = new CallHistoryAdapter(this, this, null, organizer);
        // On first creation attendees is still empty here; the organizer row is added later in
        // onViewCreated.
        attendeeAdapter.submitList(new ArrayList<>(attendees));

        attendeesLayout = rootView.findViewById(R.id.meeting_attendees);
        placeholderLayout = rootView.findViewById(R.id.include_people_placeholder);
        searchLayout = rootView.findViewById(R.id.include_people_search);

        contactsLayout = rootView.findViewById(R.id.include_contacts_list);

        RecyclerView attendeesList = rootView.findViewById(R.id.call_history_list);
        attendeesList.setHasFixedSize(true);
        attendeesList.setLayoutManager(new LinearLayoutManager(getContext()));
        attendeesList.setAdapter(attendeeAdapter);

        RecyclerView contactsList = rootView.findViewById(R.id.contacts_list);
        contactsList.setHasFixedSize(true);
        contactsList.setLayoutManager(new LinearLayoutManager(getContext()));
        contactsList.setAdapter(availableAdapter);

        searchField = rootView.findViewById(R.id.search_field);
        clearButton = rootView.findViewById(R.id.clear_search);

        // With an empty list the search layout is shown first, and onViewCreated switches to the
        // attendee list once the organizer is added.
        if (attendees.isEmpty()) {
            showSearchLayout();
        } else {
            showAttendeesLayout();
        }
        return rootView;
    }

    /**
     * Both lists become null, so addAttendee, onAttendeeRemoved and resetSearch must not run after
     * this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        availableAttendees = null;
        attendees = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The logged-in user is added first, as organizer; addAttendee only adds when no equal
        // attendee is already in the list, so a recreated view does not add a second copy.
        Contact meetingSelf = UserSession.instance.buildProfile(getContext());
        addAttendee(meetingSelf, getString(R.string.organizer).toLowerCase(Locale.ROOT));

        showAttendeesLayout();

        // Enter on the search field and each text change are handled by shared listener classes,
        // selected by their index argument.
        searchField.setOnKeyListener(new EnterKeyListener(this, 2));
        searchField.addTextChangedListener(new SearchTextWatcher(4, this));
        clearButton.setOnClickListener(v -> resetSearch());
    }

    /**
     * Add an attendee to meeting participants list.
     */
    public void addAttendee(Contact contact, String role) {
        Attendee attendee = new Attendee();
        attendee.applyContact(contact, getContext());
        attendee.roleCode = role;
        // uid joins extension and domain with @, so extension 1001 gives "1001@" followed by the
        // session domain.
        attendee.uid = contact.getExtension() + "@" + UserSession.getDomain();

        String loggedInUser = UserSession.getSubscriberUser();
        final String extension = contact.getExtension();
        // The attendee is marked as the user when its extension equals the logged-in subscriber
        // user.
        boolean isSelf = extension.equals(loggedInUser);
        attendee.isSelf = isSelf;
        // Only a non-empty extension is copied onto the attendee; otherwise the field keeps what
        // applyContact left there.
        if (extension != null && !extension.equals("")) {
            attendee.extension = extension;
        }

        // A duplicate by Attendee equality is skipped entirely; only a new attendee removes its
        // contact from the available list and republishes the attendee list.
        if (!attendees.contains(attendee)) {
            attendees.add(attendee);

            attendeeAdapter.submitList(new ArrayList<>(attendees));
            availableAttendees.remove(contact);
            availableAdapter.submitList(new ArrayList<>(availableAttendees));
            Log.d("SetupPeopleFragment", "addMeetingAttendee: Updating meeting attendee list: " + attendees.size());
            viewModel.meeting.attendees = attendees;
        }
    }

    /**
     * Empties and unfocuses the search field, then shows the attendee list when anyone is in it,
     * else the search layout. Runs after a contact is added and from the clear button.
     */
    public void resetSearch() {
        if (searchField != null) {
            searchField.setText("");
            searchField.clearFocus();
        }
        needsReset = true;
        if (attendees.size() > 0) {
            showAttendeesLayout();
        } else {
            showSearchLayout();
        }
    }
}
