/*
 * Reacts to edits in text fields on several screens; the kind chosen at construction decides how
 * the target is cast and which of the three TextWatcher callbacks act on it. Kinds 3 and 4 drive
 * two meeting people pickers: they toggle a ready or reset flag on empty text and choose which
 * layouts to show. Kinds 1, 2 and 5 filter list adapters while the user types. Kind 6 enables the
 * send and attach buttons of a message composer. The default branch of afterTextChanged gates a
 * confirm button. For kinds 3 and 4 the same empty-or-not logic runs before and after each change.
 */
package app.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;


import app.calls.CallHistoryFilter;
import app.calls.ContactsAdapter;
import app.calls.RecentItemsAdapter;
import app.callhistory.DirectoryFilter;
import app.chat.NewChatFragment;
import androidx.recyclerview.widget.ListAdapter;
import app.meeting.setup.MeetingPeopleFragment;
import app.meeting.setup.ParticipantListFragment;
import app.meeting.setup.VideoMeetingChatFragment;

import com.lanralin.snapmobileandroid.fragments.AddParticipantsFragment;

import app.messaging.ComposeInputHolder;
import app.messaging.SearchBarHolder;

import java.util.ArrayList;

// Shared text watcher; kind selects which screen's input field it serves.
public final class SearchTextWatcher implements TextWatcher {
    /**
     * Chooses the branch in every callback. Kind 0 falls through to no action in all three
     * callbacks.
     */
    public final int kind;
    /**
     * Cast to a different class depending on kind. A target that does not match its kind throws
     * ClassCastException the first time its branch runs.
     */
    public final Object target;

    public SearchTextWatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        boolean z;
        switch (this.kind) {
            case 0:
            case 1:
            case 2:
                // These kinds only act in onTextChanged.
                return;
            case 3:
                // Cleared text sets the participant list's ready flag and re-picks its layouts.
                // Any other text clears the flag and shows the invite layout through the static
                // helper.
                if (editable.toString().equals("")) {
                    ParticipantListFragment participantListFragment = (ParticipantListFragment) this.target;
                    participantListFragment.ready = true;
                    participantListFragment.updateLayoutVisibility();
                    return;
                } else {
                    ParticipantListFragment participantListFragment2 = (ParticipantListFragment) this.target;
                    participantListFragment2.ready = false;
                    ParticipantListFragment.showInviteLayout(participantListFragment2);
                    return;
                }
            case 4:
                if (editable.toString().equals("")) {
                    MeetingPeopleFragment meetingPeopleFragment = (MeetingPeopleFragment) this.target;
                    meetingPeopleFragment.needsReset = true;
                    // With the field cleared, the attendees layout is shown if anyone has been
                    // added; otherwise the search layout is shown.
                    if (meetingPeopleFragment.attendees.isEmpty()) {
                        meetingPeopleFragment.showSearchLayout();
                        return;
                    } else {
                        meetingPeopleFragment.showAttendeesLayout();
                        return;
                    }
                }
                MeetingPeopleFragment meetingPeopleFragment2 = (MeetingPeopleFragment) this.target;
                meetingPeopleFragment2.needsReset = false;
                MeetingPeopleFragment.showPlaceholder(meetingPeopleFragment2);
                return;
            case 5:
            case 6:
                return;
            default:
                SearchBarHolder searchBarHolder = (SearchBarHolder) this.target;
                // Reads the name field directly rather than the edited text. Confirm is enabled
                // only when the name has text and at least one item is selected; for example, a
                // name with zero selected items leaves it disabled.
                if (searchBarHolder.nameField.getText().length() > 0 && searchBarHolder.selectedItems.size() > 0) {
                    z = true;
                } else {
                    z = false;
                }
                searchBarHolder.confirmButton.setEnabled(z);
                return;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // The sequence here is the text about to be replaced. The flags of kinds 3 and 4 are
        // therefore first set from the old text, then set again from the new text in
        // afterTextChanged.
        switch (this.kind) {
            case 3:
                Log.d("SetupPeopleFragment", "beforeTextChanged: " + charSequence);
                if (charSequence.toString().equals("")) {
                    ParticipantListFragment participantListFragment = (ParticipantListFragment) this.target;
                    participantListFragment.ready = true;
                    participantListFragment.updateLayoutVisibility();
                    return;
                } else {
                    ParticipantListFragment participantListFragment2 = (ParticipantListFragment) this.target;
                    participantListFragment2.ready = false;
                    ParticipantListFragment.showInviteLayout(participantListFragment2);
                    return;
                }
            case 4:
                if (charSequence.toString().equals("")) {
                    MeetingPeopleFragment meetingPeopleFragment = (MeetingPeopleFragment) this.target;
                    meetingPeopleFragment.needsReset = true;
                    if (meetingPeopleFragment.attendees.isEmpty()) {
                        meetingPeopleFragment.showSearchLayout();
                        return;
                    } else {
                        meetingPeopleFragment.showAttendeesLayout();
                        return;
                    }
                }
                MeetingPeopleFragment meetingPeopleFragment2 = (MeetingPeopleFragment) this.target;
                meetingPeopleFragment2.needsReset = false;
                MeetingPeopleFragment.showPlaceholder(meetingPeopleFragment2);
                return;
            default:
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        ListAdapter baseAdapter;
        View view;
        View view3;
        View view5;
        // Holds the visibility to apply, defaulting to gone (8) and switched to visible (0) where
        // a view should show.
        int i4 = 8;
        View view6;
        switch (this.kind) {
            case 1:
                AddParticipantsFragment addParticipantsFragment = (AddParticipantsFragment) this.target;
                addParticipantsFragment.adapter.getFilter().filter(charSequence);
                addParticipantsFragment.emptyView.setText(charSequence);
                // The done row is hidden for an empty or non-digit query. For an all-digit query
                // it is shown only in SMS mode with a non-empty history; otherwise it is left as
                // it was. For example, "555" in SMS mode with history shows it, while "ann" hides
                // it.
                if (charSequence.length() == 0 || !charSequence.toString().matches("[0-9]+")) {
                    view6 = addParticipantsFragment.doneLayout;
                    i4 = 8;
                } else {
                    ArrayList arrayList = DirectoryFilter.history;
                    if (arrayList == null || arrayList.isEmpty() || !addParticipantsFragment.isSmsMode) {
                        return;
                    }
                    view6 = addParticipantsFragment.doneLayout;
                    i4 = 0;
                }
                view6.setVisibility(i4);
                return;
            case 2:
                NewChatFragment newChatFragment = (NewChatFragment) this.target;
                newChatFragment.adapter.getFilter().filter(charSequence);
                newChatFragment.headerText.setText(charSequence);
                // For an all-digit query, when no server contact is involved or no contacts are
                // selected yet, the from-number row is shown if SMS numbers exist and is otherwise
                // left unchanged. Every other query hides it.
                if (charSequence.length() != 0 && charSequence.toString().matches("[0-9]+") && (!newChatFragment.isServerContact || newChatFragment.selectedContacts.isEmpty())) {
                    if (NewChatFragment.hasSmsNumbers()) {
                        view5 = newChatFragment.fromNumberRow;
                        view5.setVisibility(0);
                        return;
                    }
                    return;
                }
                view5 = newChatFragment.fromNumberRow;
                i4 = 8;
                view5.setVisibility(i4);
                return;
            case 3:
                Log.d("SetupPeopleFragment", "onTextChanged: " + charSequence);
                // Non-empty text clears ready first, so the check below passes only for an empty
                // query, whatever beforeTextChanged set.
                if (!charSequence.toString().equals("")) {
                    ((ParticipantListFragment) this.target).ready = false;
                }
                ParticipantListFragment participantListFragment = (ParticipantListFragment) this.target;
                if (participantListFragment.ready || charSequence.toString().equals("")) {
                    participantListFragment.ready = true;
                    ContactsAdapter contactsAdapter = participantListFragment.mergedAdapter;
                    // The stored last query is blanked and the list is rebuilt from
                    // buildParticipantList, so the adapter shows the full, unfiltered participant
                    // list again.
                    CallHistoryFilter callHistoryFilter = contactsAdapter.filter;
                    if (callHistoryFilter != null) {
                        callHistoryFilter.lastQuery = "";
                    }
                    contactsAdapter.items = participantListFragment.buildParticipantList();
                    contactsAdapter.submitList(contactsAdapter.items);
                    participantListFragment.updateLayoutVisibility();
                } else {
                    participantListFragment.mergedAdapter.getFilter().filter(charSequence);
                    ListAdapter baseAdapter2 = participantListFragment.mergedAdapter;
                    baseAdapter2.getClass();
                    // The current list is copied and checked as soon as filtering starts, before
                    // Filter's asynchronous result is published. If it is empty, only the loading
                    // layout is shown and the invite button is hidden; otherwise the invite layout
                    // is shown.
                    if (new ArrayList(baseAdapter2.getCurrentList()).isEmpty()) {
                        View view7 = participantListFragment.emptyLayout;
                        if (view7 != null) {
                            view7.setVisibility(8);
                        }
                        View view8 = participantListFragment.inviteLayout;
                        if (view8 != null) {
                            view8.setVisibility(8);
                        }
                        View view9 = participantListFragment.loadingLayout;
                        if (view9 != null) {
                            view9.setVisibility(0);
                        }
                        View view10 = participantListFragment.existingLayout;
                        if (view10 != null) {
                            view10.setVisibility(8);
                        }
                        View view11 = participantListFragment.selectedLayout;
                        if (view11 != null) {
                            view11.setVisibility(8);
                        }
                        participantListFragment.setInviteButtonVisible(false);
                    } else {
                        ParticipantListFragment.showInviteLayout(participantListFragment);
                    }
                }
                view3 = participantListFragment.clearButton;
                // The clear button is visible only while the field holds text, and this runs after
                // either branch.
                if (charSequence.length() > 0) {
                    i4 = 0;
                }
                view3.setVisibility(i4);
                return;
            case 4:
                // As in kind 3, non-empty text clears needsReset first, so the check below passes
                // only for an empty query.
                if (!charSequence.toString().equals("")) {
                    ((MeetingPeopleFragment) this.target).needsReset = false;
                }
                MeetingPeopleFragment meetingPeopleFragment = (MeetingPeopleFragment) this.target;
                if (meetingPeopleFragment.needsReset || charSequence.toString().equals("")) {
                    if (!charSequence.toString().equals("")) {
                        meetingPeopleFragment.resetSearch();
                    }
                    view = meetingPeopleFragment.clearButton;
                    if (charSequence.length() > 0) {
                        i4 = 0;
                    }
                    view.setVisibility(i4);
                    return;
                }
                meetingPeopleFragment.availableAdapter.getFilter().filter(charSequence);
                baseAdapter = meetingPeopleFragment.availableAdapter;
                baseAdapter.getClass();
                // As with the participant list, the adapter's list is read as filtering starts. If
                // it is empty, only the contacts layout is visible; otherwise the placeholder is
                // shown.
                if (new ArrayList(baseAdapter.getCurrentList()).isEmpty()) {
                    View view12 = meetingPeopleFragment.searchLayout;
                    if (view12 != null) {
                        view12.setVisibility(8);
                    }
                    View view13 = meetingPeopleFragment.placeholderLayout;
                    if (view13 != null) {
                        view13.setVisibility(8);
                    }
                    View view14 = meetingPeopleFragment.contactsLayout;
                    if (view14 != null) {
                        view14.setVisibility(0);
                    }
                    View view15 = meetingPeopleFragment.attendeesLayout;
                    if (view15 != null) {
                        view15.setVisibility(8);
                    }
                } else {
                    MeetingPeopleFragment.showPlaceholder(meetingPeopleFragment);
                }
                // The clear button tracks whether the field has text. The empty-query branch above
                // does the same before returning early.
                view3 = meetingPeopleFragment.clearButton;
                if (charSequence.length() > 0) {
                    i4 = 0;
                }
                view3.setVisibility(i4);
                return;
            case 5:
                VideoMeetingChatFragment videoMeetingChatFragment = (VideoMeetingChatFragment) this.target;
                RecentItemsAdapter recentItemsAdapter = videoMeetingChatFragment.mediaHolder;
                // Text typed while the media adapter is null is not filtered.
                if (recentItemsAdapter != null) {
                    recentItemsAdapter.getFilter().filter(charSequence);
                    return;
                }
                return;
            case 6:
                ComposeInputHolder composeInputHolder = (ComposeInputHolder) this.target;
                // Send is enabled by typed text or by at least one attachment preview; for
                // example, an image with no text still enables it.
                composeInputHolder.sendButton.setEnabled(composeInputHolder.messageInput.getText().length() > 0 || composeInputHolder.attachmentPreview.getChildCount() > 0);
                // While a chat room exists and text is present, each change calls compose() and,
                // unless the boolean resource is set, disables attach. Clearing the text or having
                // no room re-enables attach.
                if (composeInputHolder.chatRoom != null && composeInputHolder.messageInput.getText().length() > 0) {
                    if (!composeInputHolder.getResources().getBoolean(2131034114)) {
                        composeInputHolder.attachButton.setEnabled(false);
                    }
                    composeInputHolder.chatRoom.compose();
                    return;
                }
                composeInputHolder.attachButton.setEnabled(true);
                return;
            default:
                return;
        }
    }
}
