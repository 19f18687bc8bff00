/*
 * Shows, as a full-screen dialog, the participants of a conversation whose identifiers arrive as a
 * string list in the arguments. onCreate resolves each identifier to a contact card, reads the
 * conversation id and the SMS-group and read-only flags, logs a summary and sets horizontal
 * shared-axis transitions. onCreateView hands the list to ParticipantAdapter and wires the back
 * and remove buttons, and onViewCreated subscribes to two LiveData streams of an activity-scoped
 * ParticipantsViewModel. The arguments bundle must be set before onCreate, because it is read
 * without a null check.
 */
package com.lanralin.snapmobileandroid.fragments;

import androidx.lifecycle.ViewModelProvider;

import addparticipants.ContactDetailsObserver;
import addparticipants.ParticipantClickListener;

import app.adapters.ParticipantAdapter;

import viewmodel.ParticipantsViewModel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.objects.Tagged;
import com.lanralin.snapmobileandroid.objects.RingingStopListener;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.DirectoryFilter;

import java.util.ArrayList;
import java.util.Iterator;

import app.logging.AppUtils;

import com.google.android.material.transition.MaterialSharedAxis;

public class ViewParticipantsFragment extends DialogFragment implements Tagged {
    public static final int DEFAULT_THEME;
    /**
     * Filled in onCreate; entries may be null where the address-style lookup finds no contact.
     */
    public ArrayList participants;
    public RingingStopListener contact;
    /**
     * From the is_read_only argument; together with isSmsGroup it decides whether the remove
     * button is hidden.
     */
    public boolean isReadOnly;
    public ParticipantAdapter participantAdapter;
    /**
     * Scoped to the host activity, so it is shared with other fragments of that activity.
     */
    public ParticipantsViewModel viewModel;
    public String conversationId;
    /**
     * From the SMS Group argument; it is passed to ParticipantAdapter and used when hiding the
     * remove button.
     */
    public boolean isSmsGroup;

    static {
        DEFAULT_THEME = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ArrayList<String> participantsStr = this.getArguments().getStringArrayList("participants");
        ArrayList contactCards = new ArrayList<>();

        if (participantsStr != null && !participantsStr.isEmpty()) {
            // Only the first entry is checked. When it contains "@", every entry is treated as an
            // address and cut at its first "@"; an entry without "@" is looked up whole.
            if (participantsStr.get(0).contains("@")) {

                for (int i = 0; i < participantsStr.size(); i++) {
                    contactCards.add(ContactUtility.findContact(participantsStr.get(i).contains("@") ? participantsStr.get(i).substring(0, participantsStr.get(i).indexOf("@")) : participantsStr.get(i)));
                }
            } else {

                // Number-style lookup tries the whole string, then the string minus its first
                // character (for example +441234, then 441234), and then falls back to the history
                // check.
                for (int i = 0; i < participantsStr.size(); i++) {
                    AppUtils.logDebugDetail("Contact number", participantsStr.get(i));
                    if (ContactUtility.findContact(participantsStr.get(i)) != null) {
                        AppUtils.logDebugDetail("Contact found with country code", "true");
                        contactCards.add(ContactUtility.findContact(participantsStr.get(i)));
                    } else if (participantsStr.get(i).length() >= 1 && ContactUtility.findContact(participantsStr.get(i).substring(1)) != null) {
                        AppUtils.logDebugDetail("Contact found with no country code", "true");
                        contactCards.add(ContactUtility.findContact(participantsStr.get(i).substring(1)));
                    } else {
                        String number = participantsStr.get(i);
                        // The loop ends, adding nothing, at the first history entry whose prefix
                        // contains the number. Only when the iterator runs out is a number-only
                        // card built, and it is added unless some prefix equals the number
                        // exactly. With an empty history, the card is always added.
                        Iterator historyIterator = DirectoryFilter.history.iterator();

                        // Numbers already present in the history are left out
                        do {
                            if (!historyIterator.hasNext()) {
                                AppUtils.logDebugDetail("No phone contact found", "true");
                                ContactCard numberOnlyCard = new ContactCard(null, null, participantsStr.get(i), null, null, null, null, null, null, null, null, null, "", null);
                                boolean inHistory = false;
                                Iterator entryIterator = DirectoryFilter.history.iterator();

                                while (entryIterator.hasNext()) {
                                    DirectoryFilter entry = (DirectoryFilter) entryIterator.next();
                                    if (entry.prefix.equals(participantsStr.get(i))) {
                                        inHistory = true;
                                    }
                                }

                                if (!inHistory) {
                                    contactCards.add(numberOnlyCard);
                                }
                                break;
                            }
                        } while (!((DirectoryFilter) historyIterator.next()).prefix.contains(number));
                    }
                }
            }
        }

        this.participants = contactCards;
        this.conversationId = this.getArguments().getString("id");
        this.isSmsGroup = this.getArguments().getBoolean("SMS Group");
        this.isReadOnly = this.getArguments().getBoolean("is_read_only");
        // Entries are cast to Contact for describe(); null entries are skipped, and an empty list
        // logs an empty string.
        if (this.participants != null) {
            ArrayList participantList = this.participants;
            String summary = "";
            if (!participantList.isEmpty()) {
                Iterator participantIterator = this.participants.iterator();

                while (participantIterator.hasNext()) {
                    Contact participant = (Contact) participantIterator.next();
                    if (participant != null) {
                        summary = new StringBuilder(summary).append(participant.describe()).append("\n").toString();
                    }
                }
            }

            AppUtils.logDebugDetail("ViewParticipantsFragment", summary);
        }

        // Full-screen black theme without a title bar, entering and returning with a horizontal
        // shared-axis transition.
        this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        this.setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        this.setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(2131558750, container, false);
        ImageButton backButton = (ImageButton) view.findViewById(2131363532);
        ImageButton removeMember = (ImageButton) view.findViewById(2131363531);
        RecyclerView participantList = (RecyclerView) view.findViewById(2131363075);
        // The adapter is given this fragment and the SMS-group flag, and the list built in
        // onCreate is then submitted to it.
        this.participantAdapter = new ParticipantAdapter(this, this.isSmsGroup);
        this.getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        participantList.setLayoutManager(layoutManager);
        participantList.setHasFixedSize(true);
        participantList.setAdapter(this.participantAdapter);
        this.participantAdapter.submitList(this.participants);

        // Both buttons use the same listener class, and only the number 0 or 1 passed to it
        // differs between them.
        backButton.setOnClickListener(new ParticipantClickListener(this, 0));

        removeMember.setOnClickListener(new ParticipantClickListener(this, 1));
        // The remove button stays in the layout but is invisible only for read-only SMS groups; in
        // every other case it is shown.
        if (this.isSmsGroup && isReadOnly) {
            removeMember.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * The observers are tied to the view lifecycle, so they stop when the view is destroyed and
     * new ones are added each time it is recreated. participantsData gets ContactDetailsObserver
     * with 0 and statusData gets it with 1.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        (viewModel = (ParticipantsViewModel) new ViewModelProvider(requireActivity()).get(ParticipantsViewModel.class)).participantsData.observe(getViewLifecycleOwner(), new ContactDetailsObserver(this, 0));
        viewModel.statusData.observe(getViewLifecycleOwner(), new ContactDetailsObserver(this, 1));
    }

}
