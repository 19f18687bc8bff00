/*
 * Shows a dialog for adding people to an existing conversation. onCreate reads the conversation
 * id, the current participants and the users already present from the arguments. It decides from
 * the first participant whether the thread is SMS and builds the matching suggestion list, leaving
 * out anyone already in the thread. onCreateView shows that list. Picking a contact through
 * onCallUpdated or selectContact records it, narrows the suggestions and starts the image load for
 * its chip; addChip builds the chip itself. computeSessionId then joins the selected contacts with
 * the user's own identity and hashes the result through ApiClient.md5Hex.
 */
package com.lanralin.snapmobileandroid.fragments;

import androidx.core.content.ContextCompat;

import viewmodel.ParticipantsViewModel;

import addparticipants.AddParticipantsClickListener;
import addparticipants.AddParticipantsImageCallback;
import addparticipants.DrawableLoadListener;

import app.adapters.ContactAdapter;

import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.DirectoryFilter;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import app.chat.tasks.ClickDispatchListener;

import app.logging.AppUtils;

import app.api.ApiClient;

import androidx.lifecycle.ViewModelProvider;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.transition.MaterialSharedAxis;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.CallUpdateListener;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import java.util.ArrayList;

import app.ui.SearchTextWatcher;

/**
 * This fragment is passed as itself into each ContactAdapter and into its click, image and chip
 * listeners; onCallUpdated is the CallUpdateListener entry point.
 */
public class AddParticipantsFragment extends DialogFragment implements CallUpdateListener {



    // Variables ===========================================================================================================================================================================
    public final ArrayList<Contact> selectedContacts = new ArrayList<>();
    /**
     * Display names already in the conversation, taken from the arguments; onCreate needs at least
     * one entry, and onCallUpdated appends each newly picked name once.
     */
    public ArrayList<String> participants;
    /**
     * Numbers or extensions already in the thread, replaced from the arguments in onCreate;
     * isExcluded matches against it to keep those people out of the suggestions.
     */
    public ArrayList<String> alreadyInConvo = new ArrayList<>();
    /**
     * smsSuggestions holds directory contacts and is filled only outside SMS mode;
     * phoneSuggestions holds contact-card and server contacts and is filled only in SMS mode with
     * contacts permission.
     */
    public ArrayList<Contact> smsSuggestions = new ArrayList<>(), phoneSuggestions = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Replaced on every setupList call; canProceed reads its items to decide whether a non-SMS
     * pick can go ahead.
     */
    public ContactAdapter adapter;
    public RelativeLayout selectionLayout, doneLayout;
    public ChipGroup chipGroup;
    public EditText searchEditText;
    public TextView emptyView;
    public ParticipantsViewModel viewModel;
    public String conversationId;
    /**
     * True when the first participant has no @ and is at least ten characters long, e.g.
     * 5551234567; it chooses which suggestion list, exclusion rule and proceed rule apply.
     */
    public boolean isSmsMode;

    // Lifecycle methods ===================================================================================================================================================================

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get passed args
        conversationId = getArguments().getString("id");
        // participants.get(0) below throws if this list is missing or empty, so callers must pass
        // at least one participant.
        participants = getArguments().getStringArrayList("participants");
        alreadyInConvo = getArguments().getStringArrayList("already in convo");
        if (alreadyInConvo != null) {
            AppUtils.logDebugDetail("Users already in convo", alreadyInConvo.toString());
        }
        // Populate suggestions
        isSmsMode = !participants.get(0).contains("@") && participants.get(0).length() >= 10;
        // Without READ_CONTACTS, or with no activity attached, the phone suggestions stay empty
        // even in SMS mode.
        boolean isContactPermissionGranted = getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        // Populate phone contact suggestions (used for SMS sessions)
        if (!isSmsMode) {
            phoneSuggestions = new ArrayList<>();
        } else if (isContactPermissionGranted) {
            phoneSuggestions = new ArrayList<>();
            // Each source loop keeps only contacts that are non-null, have a non-empty display
            // name, and are not rejected by isExcluded.
            for (int i = 0; i < ContactCard.allContacts.size(); i++) {
                Contact contact = (Contact) ContactCard.allContacts.get(i);
                if (contact == null || contact.getDisplayName() == null || contact.getDisplayName().equals("") || isExcluded(contact)) {
                    continue;
                } else {
                    phoneSuggestions.add(contact);
                }
            }
            for (int i = 0; i < ServerContact.otherContacts.size(); i++) {
                Contact contact = (Contact) ServerContact.otherContacts.get(i);
                if (contact == null || contact.getDisplayName() == null || contact.getDisplayName().equals("") || isExcluded(contact)) {
                    continue;
                } else {
                    phoneSuggestions.add(contact);
                }
            }
            // Shared contacts are added only when the user session does not hide them.
            if (! UserSession.instance.hideSharedContacts) {
                for (int i = 0; i < ServerContact.sharedContacts.size(); i++) {
                    Contact contact = (Contact) ServerContact.sharedContacts.get(i);
                    if (contact == null || contact.getDisplayName() == null || contact.getDisplayName().equals("") || isExcluded(contact)) {
                        continue;
                    } else {
                        phoneSuggestions.add(contact);
                    }
                }
            }
            // Sorted once here; selectContact copies these lists and does not sort again.
            phoneSuggestions.sort(new ContactComparator(1, true));
        } else {
            phoneSuggestions = new ArrayList<>();
        }
        // Populate directory suggestions (used for non-SMS sessions)
        if (isSmsMode) {
            smsSuggestions = new ArrayList<>();
        } else {
            smsSuggestions = new ArrayList<>();
            // Directory contacts are left out only when the directory is hidden, as in the new chat's list.
            if (! UserSession.instance.directoryHidden) {
                for (int i = 0; i < ServerContact.regularContacts.size(); i++) {
                    Contact contact = (Contact) ServerContact.regularContacts.get(i);
                    if (contact == null || contact.getDisplayName() == null || contact.getDisplayName().equals("") || isExcluded(contact)) {
                        continue;
                    } else {
                        smsSuggestions.add(contact);
                    }
                }
                smsSuggestions.sort(new ContactComparator(1, true));
            }
        }
        // Set theme
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light);
        // Set transitions
        MaterialSharedAxis secondTransition = new MaterialSharedAxis(MaterialSharedAxis.X, true);
        // The X shared-axis transition moves forward on entry and backward on return.
        setEnterTransition(secondTransition);
        MaterialSharedAxis returnTransition = new MaterialSharedAxis(MaterialSharedAxis.X, false);
        setReturnTransition(returnTransition);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate views
        View rootView = inflater.inflate(R.layout.dialog_add_participants, container, false);
        ImageButton closeButton = rootView.findViewById(R.id.add_participants_close_button);
        ImageButton searchImageButton = rootView.findViewById(R.id.add_participants_search_button);
        selectionLayout = rootView.findViewById(R.id.add_participants_selection_layout);
        doneLayout = rootView.findViewById(R.id.new_conversation_done_layout);
        chipGroup = rootView.findViewById(R.id.new_conversation_chip_group);
        searchEditText = rootView.findViewById(R.id.new_conversation_recipients_edit_text);
        emptyView = rootView.findViewById(R.id.new_conversation_empty_directory_tv);
        recyclerView = rootView.findViewById(R.id.new_conversation_directory_list);
        // Set suggestion list
        ArrayList<Contact> suggestions = new ArrayList<>();
        // The first list shown depends only on the mode: phone suggestions for SMS threads,
        // directory contacts otherwise.
        if (isSmsMode) {
            suggestions.addAll(phoneSuggestions);
        } else {
            suggestions.addAll(smsSuggestions);
        }
        setupList(suggestions);
        // Click listeners
        closeButton.setOnClickListener(new AddParticipantsClickListener(this, 0));
        // The search button and the done layout share listener code 1; the close button uses code
        // 0.
        searchImageButton.setOnClickListener(new AddParticipantsClickListener(this, 1));
        doneLayout.setOnClickListener(new AddParticipantsClickListener(this, 1));
        return rootView;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Scoped to the host activity, so the same ParticipantsViewModel instance is shared with
        // the activity and any fragment using the activity's provider; it stays null until the
        // view exists.
        viewModel = (ParticipantsViewModel) new ViewModelProvider(requireActivity()).get(ParticipantsViewModel.class);
    }

    // Methods =============================================================================================================================================================================

    @Override
    public final void onCallUpdated(Contact contact) {
        // Shows the selection area, then adds the formatted name only if it is absent, so tapping
        // the same contact twice does not duplicate a participant.
        selectionLayout.setVisibility(View.VISIBLE);
        // Add to participants array
        String displayName = PhoneFormatter.format(contact.getDisplayName());
        if (!participants.contains(displayName)) {
            participants.add(displayName);
        }
        selectContact(contact);
    }

    public final void selectContact(Contact contact) {
        // A contact already in selectedContacts, by equals, is ignored, so there is no second chip
        // or list rebuild.
        if (!selectedContacts.contains(contact)) {
            selectedContacts.add(contact);
            // Create new suggestions list
            ArrayList<Contact> suggestions;
            // The next list swaps pools: a contact accepted by isPhoneNumberContact leads to the
            // directory list, any other contact to the phone list. Copying keeps the stored lists
            // intact when the selected contacts are removed.
            if (isPhoneNumberContact(contact)) {
                suggestions = new ArrayList<>(smsSuggestions);
            } else {
                suggestions = new ArrayList<>(phoneSuggestions);
            }
            suggestions.removeAll(selectedContacts);
            suggestions.remove(contact);
            setupList(suggestions);
            // Create new chip
            if (contact != null && contact.getAvatarUrl() != null && !contact.getAvatarUrl().equals("") && AppUtils.isGravitarEnabled(getContext())) {
                ImageLoadRequest imageLoadRequest = new ImageLoadRequest(getContext());
                imageLoadRequest.path = contact.getAvatarUrl();
                imageLoadRequest.height = R.drawable.ic_chat_contact;
                imageLoadRequest.crossFade = true;
                imageLoadRequest.errorImage = new DrawableLoadListener(this, 0, contact);
                imageLoadRequest.fallbackIndicator = new AddParticipantsImageCallback(this, contact,0);
                AppUtils.loadImage(imageLoadRequest);
            } else {
                ImageLoadRequest imageLoadRequest = new ImageLoadRequest(getContext());
                imageLoadRequest.width = R.drawable.ic_chat_contact;
                imageLoadRequest.crossFade = true;
                imageLoadRequest.fallbackIndicator = new AddParticipantsImageCallback(this, contact,1);
                AppUtils.loadImage(imageLoadRequest);
            }
        }
    }

    public static void addChip(AddParticipantsFragment ctx, Drawable icon, Contact contact) {
        // getContext is null once the fragment is detached, so a call after that adds no chip.
        if (ctx.getContext() != null) {
            Chip chip = new Chip(ctx.getContext(), null);
            chip.setText(PhoneFormatter.format(contact.getFormattedName(ctx.getContext())));
            chip.setChipBackgroundColorResource(R.color.noActive);
            chip.setCloseIcon(ContextCompat.getDrawable(ctx.getContext(), R.drawable.ic_chip_close));
            chip.setCloseIconVisible(true);
            // The close icon gets ClickDispatchListener code 2 together with this chip and its
            // contact.
            chip.setOnCloseIconClickListener(new ClickDispatchListener(ctx, chip, contact, 2));
            chip.setChipIcon(icon);
            ctx.chipGroup.addView(chip);
        }
    }

    public static boolean isPhoneNumberContact(Contact contact) {
        // True only for a ServerContact whose display name is non-empty and shorter than ten
        // characters, e.g. 1234; a null contact or any other Contact type gives false.
        if (contact instanceof ServerContact && contact.getDisplayName() != null && !contact.getDisplayName().equals("") && contact.getDisplayName().length() < 10) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean containsParticipant(String normalizedPN) {
        // A null or empty history gives false; otherwise the result is true if any filter prefix
        // contains the given string, e.g. prefix 15551234567 contains 5551234567.
        if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
            for (DirectoryFilter filter: DirectoryFilter.history) {
                if (filter.prefix.contains(normalizedPN)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setupList(ArrayList<Contact> contactList) {
        // Set up list adapter
        adapter = new ContactAdapter(contactList, this, true,null);
        adapter.getFilter().filter("");
        searchEditText.addTextChangedListener(new SearchTextWatcher(1, this));
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    public final boolean isExcluded(Contact contact) {
        if (isSmsMode) {
            // In SMS mode names are compared as numbers by substring in both directions, so
            // 5551234567 is excluded when alreadyInConvo holds +15551234567, and the reverse also
            // holds.
            AppUtils.logDebugDetail("Each SMS contact", contact.getDisplayName());
            // Exclude any contacts that are already in the current thread
            for (String number: alreadyInConvo) {
                if (number.contains(contact.getDisplayName())) {
                    return true;
                }
            }
            for (String number: alreadyInConvo) {
                if (contact.getDisplayName().contains(number)) {
                    return true;
                }
            }
            // The same two-way substring test runs against every DirectoryFilter history prefix.
            for (DirectoryFilter filter: DirectoryFilter.history) {
                if (filter.prefix.equals(contact.getDisplayName()) || filter.prefix.contains(contact.getDisplayName()) || contact.getDisplayName().contains(filter.prefix)) {
                    return true;
                }
            }
            return false;
        } else {
            // Outside SMS mode, a contact is excluded if its display name contains the subscriber
            // user or its extension exactly matches an entry in alreadyInConvo.
            if (contact.getDisplayName().contains(UserSession.getSubscriberUser()) || alreadyInConvo.contains(contact.getExtension())) {
                return true;
            }
        }
        return false;
    }

    public final boolean canProceed(String searchString) {
        // Outside SMS mode the adapter must list at least one item. In SMS mode the typed search
        // must be at least ten characters, so 555123456 is refused and 5551234567 is accepted.
        if (!isSmsMode && adapter.items.size() > 0) {
            return true;
        } else if (isSmsMode && searchString != null && searchString.length() >= 10) {
            return true;
        } else {
            return false;
        }
    }

    // Session ID hashing ==================================================================================================================================================================

    public final String computeSessionId() {
        // Create participants list, with the selected contacts joined into one comma separated entry.
        // Sort the list, join it into a single string without commas and generate the hash string
        ArrayList<String> participants = new ArrayList<>();
        // selectedContacts.get(0) throws when nothing is selected, so call this only after a pick;
        // the local list shadows the participants field, which stays untouched. A ServerContact
        // first pick adds the domain and user@domain; any other first pick adds the first history
        // prefix, if there is one.
        if (selectedContacts.get(0) instanceof ServerContact) {
            participants.add(UserSession.getDomain());
            participants.add(UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
        } else {
            if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
                participants.add(DirectoryFilter.history.get(0).prefix);
            }
        }
        String selectedNames = "";
        // Names are joined with commas between them: for A, B, C a comma follows i = 0 and i = 1,
        // since size - 2 is 1, giving A,B,C with no trailing comma.
        for (int i = 0; i < selectedContacts.size(); i++) {
            selectedNames += selectedContacts.get(i).getDisplayName();
            if (i <= selectedContacts.size() - 2) {
                selectedNames += ",";
            }
        }
        // All selected names form a single list entry, so the sort below orders that block against
        // the identity entries and not each name separately.
        participants.add(selectedNames);
        // sorting.ContactComparator with code 6 sets the order, so the hash depends on that order
        // as well as on the values.
        participants.sort(new sorting.ContactComparator(6, this));
        String unhashedParams = "";
        for (int i = 0; i < participants.size(); i++) {
            unhashedParams += participants.get(i);
        }
        // Every comma is stripped after joining, including the separators added above, so A,B,C
        // contributes ABC to the hashed string.
        unhashedParams = unhashedParams.replaceAll(",", "");
        AppUtils.logDebugDetail("Session id before hash", unhashedParams);
        // The hex string from ApiClient.md5Hex is returned as the session id, and the logged value
        // above is exactly its input.
        return ApiClient.md5Hex(unhashedParams);
    }

}
