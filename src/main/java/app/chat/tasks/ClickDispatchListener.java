/*
 * Runs one of many unrelated click actions across chat, queue, contact, voicemail and meeting
 * screens, chosen by the integer kind passed last to the constructor. The target, item and extra
 * fields carry the objects each action needs, and each case casts them to the types it expects, so
 * callers must pair a kind with matching objects. Several cases edit static message lists shared
 * with other screens and queue media uploads on background executors. Others rebuild contact
 * suggestion lists after a chip or participant is removed, or open popup menus anchored on a list
 * row.
 */
package app.chat.tasks;

import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactActionListener;
import app.adapters.ContactAdapter;
import app.adapters.ContactListAdapter;
import app.adapters.ContactViewHolder;
import app.adapters.ParticipantAdapter;

import app.answering.ContactFragment;
import app.answering.TaskRunnable;

import app.calllog.VoicemailFragment;

import app.calls.CallLogViewHolder;
import app.calls.ContactsAdapter;

import app.callcenter.model.HuntGroupEntry;

import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.DirectoryFilter;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;

import app.chat.NewChatFragment;

import app.crypto.keys.StringBuilders;

import app.logging.AppUtils;

import app.meeting.setup.SendMmsTask;
import app.meeting.setup.VideoMeetingChatFragment;
import app.meeting.setup.VideoMeetingParticipantsFragment;

import app.queue.QueueFragment;
import app.queue.QueueItemViewHolder;
import app.queue.QueueMenuItemClickListener;


import app.voicemail.VoicemailHelper;

import addparticipants.RemoveParticipantThread;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.google.android.material.chip.Chip;
import com.google.firebase.messaging.r_2;
import com.google.gson.internal.ParticipantMenuClickListener;


import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.AddParticipantsFragment;
import com.lanralin.snapmobileandroid.fragments.ViewParticipantsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.CallUpdateListener;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.objects.MediaAttachment;
import com.lanralin.snapmobileandroid.objects.ObjectHolder;

import androidx.appcompat.app.AlertDialog;
import com.google.android.material.snackbar.Snackbar;
import runnables.PlaybackRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;



import meeting.Attendee;

import org.linphone.LinphoneActivity;
import org.linphone.core.ChatMessage;

import sorting.ContactComparator;


import app.settings.AccountSettings;


import app.api.ApiClient;

public final class ClickDispatchListener implements View.OnClickListener {
    /**
     * Values 0 to 13 each have their own case; any other value runs the file-transfer cancel in
     * the default branch.
     */
    public final int kind;
    /**
     * What target, item and extra hold depends on kind: for kind 1 they are the queue fragment,
     * the hunt group entry and its row view holder, while for kind 13 target is unused.
     */
    public final Object target;
    public final Object item;
    public final Object extra;

    /**
     * Unlike the cancel and dismiss listeners, kind is the last argument here.
     */
    public ClickDispatchListener(Object target, Object item, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.item = item;
        this.extra = extra;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Stays 0 in case 0, where it is passed as the last DeferredActionRunnable argument (case
        // 8 passes 1 there instead), and is the join loop index in case 5.
        int i = 0;
        switch (this.kind) {
            case 0:
                ChatAndSmsDetailsBubbleActivity chatAndSmsDetailsBubbleActivity = (ChatAndSmsDetailsBubbleActivity) this.target;
                // The media dialog is cancelled before anything else, even when no message is set.
                chatAndSmsDetailsBubbleActivity.dialog.cancel();
                ConversationMessage conversationMessage = (ConversationMessage) this.item;
                if (conversationMessage != null) {
                    // The message is taken out of both static lists and the adapter. When an
                    // attachment is given it goes back into both lists but not the adapter. It is
                    // re-added to pendingMessages only if it is not already there.
                    ChatAndSmsDetailsBubbleActivity.pendingMessages.remove(conversationMessage);
                    ConversationMessageLoader.messages.remove(conversationMessage);
                    chatAndSmsDetailsBubbleActivity.messageAdapter.removeMessage(conversationMessage);
                    MediaAttachment mediaAttachment = (MediaAttachment) this.extra;
                    if (mediaAttachment != null) {
                        if (!ChatAndSmsDetailsBubbleActivity.pendingMessages.contains(conversationMessage)) {
                            ChatAndSmsDetailsBubbleActivity.pendingMessages.add(conversationMessage);
                        }
                        ConversationMessageLoader.messages.add(conversationMessage);
                        // The attachment leaves the shared ObjectHolder before its send task is
                        // queued on the activity's executor, followed by PlaybackRunnable kind 26
                        // given this listener.
                        ObjectHolder.getInstance().removeItem(mediaAttachment);
                        LinphoneActivity.executor.submit(new DeferredActionRunnable(chatAndSmsDetailsBubbleActivity, mediaAttachment.mediaId, mediaAttachment.mediaPath, mediaAttachment.mediaType, mediaAttachment.caption, mediaAttachment.source, mediaAttachment.altText, mediaAttachment.uri, i));
                        LinphoneActivity.executor.submit(new PlaybackRunnable(26, this));
                        return;
                    }
                    return;
                }
                return;
            case 1:
                QueueFragment queueFragment = (QueueFragment) this.target;
                HuntGroupEntry huntGroupEntry = (HuntGroupEntry) this.item;
                QueueItemViewHolder holder = (QueueItemViewHolder) this.extra;
                ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(holder.itemView.getContext(), R.style.PopupMenu_Bottom);
                // Anchored on the row icon with gravity 80, which is Gravity.BOTTOM, using the
                // bottom popup style through a theme wrapper on the row's context.
                PopupMenu popupMenu = new PopupMenu(contextThemeWrapper, holder.iconView, 80);
                popupMenu.inflate(R.menu.queue_menu);
                // Only the first menu item is retitled, so queue_menu needs at least one item; a
                // null subFullname gives the title "Call null".
                popupMenu.getMenu().getItem(0).setTitle("Call " + huntGroupEntry.subFullname);
                popupMenu.setOnMenuItemClickListener(new QueueMenuItemClickListener(queueFragment, huntGroupEntry));
                popupMenu.show();
                return;
            case 2:
                AddParticipantsFragment addParticipantsFragment = (AddParticipantsFragment) this.target;
                addParticipantsFragment.chipGroup.removeView((Chip) this.item);
                Contact contactToRemove = (Contact) this.extra;
                // Starts as all phone suggestions followed by all SMS suggestions; once the
                // removed contact has left the selection, every contact still selected is stripped
                // from it.
                ArrayList remaining = new ArrayList(addParticipantsFragment.phoneSuggestions);
                remaining.addAll(addParticipantsFragment.smsSuggestions);
                ArrayList selected = addParticipantsFragment.selectedContacts;
                if (selected.contains(contactToRemove)) {
                    selected.remove(contactToRemove);
                }
                remaining.removeAll(selected);
                // With an empty selection the selection area is hidden (8 is View.GONE) and the
                // adapter gets a fresh copy of the phone or SMS suggestions, whichever matches the
                // removed contact's type. Otherwise the list is rebuilt from remaining.
                if (selected.size() == 0) {
                    addParticipantsFragment.selectionLayout.setVisibility(8);
                    ArrayList suggestions = AddParticipantsFragment.isPhoneNumberContact(contactToRemove) ? new ArrayList(addParticipantsFragment.phoneSuggestions) : new ArrayList(addParticipantsFragment.smsSuggestions);
                    boolean isPhoneNumberContact = AddParticipantsFragment.isPhoneNumberContact(contactToRemove);
                    addParticipantsFragment.adapter.setData2(suggestions, isPhoneNumberContact, addParticipantsFragment.getContext());
                    return;
                }
                addParticipantsFragment.setupList(remaining);
                return;
            // Cases 3, 4 and 11 are the same action on three adapters: with no listener set the
            // click does nothing, otherwise the listener hears about the contact.
            case 3:
                CallUpdateListener callUpdateListener = ((ContactListAdapter) this.target).listener;
                if (callUpdateListener != null) {
                    callUpdateListener.onCallUpdated((Contact) this.extra);
                    return;
                }
                return;
            case 4:
                CallUpdateListener callUpdateListener2 = ((ContactAdapter) this.target).sortSettings;
                if (callUpdateListener2 != null) {
                    callUpdateListener2.onCallUpdated((Contact) this.extra);
                    return;
                }
                return;
            case 5:
                // The adapter's contactGroup is cast to ViewParticipantsFragment, so this kind
                // works only for an adapter whose contactGroup is that fragment.
                Object participantListener = ((ParticipantAdapter) this.target).contactGroup;
                // Read before the list changes, so the removal is notified at the row that was
                // tapped.
                int removedPosition = ((RecyclerView.ViewHolder) this.item).getAdapterPosition();
                Contact removedContact = (Contact) this.extra;
                ViewParticipantsFragment viewParticipantsFragment = (ViewParticipantsFragment) participantListener;
                viewParticipantsFragment.participants.remove(removedContact);
                viewParticipantsFragment.participantAdapter.notifyItemRemoved(removedPosition);
                viewParticipantsFragment.participantAdapter.submitList(viewParticipantsFragment.participants);
                // A conversation with a non-empty id has the participant removed on a background
                // thread. Otherwise the sheet closes and a conversation is opened for the
                // remaining participants, keyed by an MD5 hash built below.
                if (viewParticipantsFragment.conversationId != null && !viewParticipantsFragment.conversationId.equals("")) {
                    new RemoveParticipantThread(viewParticipantsFragment, removedContact).start();
                    return;
                }
                viewParticipantsFragment.dismiss();
                LinphoneActivity linphoneActivity = (LinphoneActivity) viewParticipantsFragment.getActivity();
                // Requires at least one remaining participant; its display name is the first
                // argument to openConversation.
                String firstParticipant = ((Contact) viewParticipantsFragment.participants.get(0)).getDisplayName();
                ArrayList participantList = viewParticipantsFragment.participants;
                // Collects the domain, user@domain, the first directory filter prefix when any
                // filter exists, and the participant list. These parts are later sorted and
                // concatenated to form the hash source.
                ArrayList sessionParts = new ArrayList();
                sessionParts.add(UserSession.getDomain());
                sessionParts.add(UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
                ArrayList filters = DirectoryFilter.history;
                if (filters != null && !filters.isEmpty()) {
                    sessionParts.add(((DirectoryFilter) filters.get(0)).prefix);
                }
                // Comma-separated ids of the remaining participants
                String participantIds = "";
                for (int index = 0; index < viewParticipantsFragment.participants.size(); index++) {
                    participantIds = StringBuilders.newBuilder(participantIds).append(((Contact) viewParticipantsFragment.participants.get(index)).getDisplayName()).toString();
                    // A comma follows every name except the last: for names A, B, C the size minus
                    // 2 is 1, so indexes 0 and 1 add commas and the result is A,B,C.
                    if (index <= viewParticipantsFragment.participants.size() - 2) {
                        participantIds = participantIds + ",";
                    }
                }
                sessionParts.add(participantIds);
                // The parts are ordered by ContactComparator kind 7 and then joined with no
                // separator.
                Collections.sort(sessionParts, new ContactComparator(7, viewParticipantsFragment));
                String joined = "";
                for (; i < sessionParts.size(); i++) {
                    joined = StringBuilders.newBuilder(joined).append((String) sessionParts.get(i)).toString();
                }
                // Every comma is then stripped. With parts "d", "u@d" and "A,B" sorted as "A,B",
                // "d", "u@d", the join is "A,Bdu@d" and the hashed source is "ABdu@d".
                String sessionSource = joined.replaceAll(",", "");
                AppUtils.logDebugDetail("Session id before hash", sessionSource);
                linphoneActivity.openConversation(firstParticipant, participantList, ApiClient.md5Hex(sessionSource), false);
                return;
            case 6:
                ContactActionListener contactActionListener = (ContactActionListener) this.target;
                // While searchCollapsed is set, the voicemail is forwarded to the current query in
                // the current folder, but only if a VoicemailFragment instance exists. The
                // confirmation snackbar, filter reset and dialog dismissal run in either case.
                // Otherwise only a hint snackbar is shown on the extra view.
                if (contactActionListener.fragment.searchCollapsed) {
                    VoicemailFragment voicemailFragment = VoicemailFragment.getInstance();
                    if (voicemailFragment != null) {
                        VoicemailHelper.getInstance().forward(contactActionListener.fragment.activity, contactActionListener.voicemail, contactActionListener.fragment.query, VoicemailFragment.getCurrentFolder());
                        voicemailFragment.refreshStateUI();
                    }
                    ((LinphoneActivity) contactActionListener.fragment.activity).showSnackbar(-1, contactActionListener.fragment.activity.getString(R.string.info_forwarded_voice_mail));
                    contactActionListener.fragment.contactAdapter.getFilter().filter("");
                    ((AlertDialog) this.item).dismiss();
                    return;
                }
                View anchorView = (View) this.extra;
                String message = contactActionListener.fragment.activity.getString(R.string.voicemail_forward_click_message);
                try {
                    // -1 is Snackbar.LENGTH_SHORT. Snackbar.make throws when the view has no
                    // suitable parent; that exception is printed and the click simply ends.
                    Snackbar.make(anchorView, message, -1).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 7:
                String name = ((EditText) this.item).getText().toString().trim();
                ContactFragment contactFragment = (ContactFragment) this.target;
                // The report text is trimmed before it is sent.
                ContactFragment.sendLogReport(contactFragment, (Context) this.extra, name);
                // When the fragment holds no dialog, nothing is dismissed.
                AlertDialog appDialog = contactFragment.dialog;
                if (appDialog != null) {
                    appDialog.dismiss();
                    return;
                }
                return;
            case 8:
                ChatAndSMSDetailsFragment chatAndSMSDetailsFragment = (ChatAndSMSDetailsFragment) this.target;
                // Same flow as case 0 for the chat and SMS details fragment. It uses that
                // fragment's static pendingMedia list, passes 1 as the last DeferredActionRunnable
                // argument, and queues TaskRunnable kind 11 afterwards.
                chatAndSMSDetailsFragment.mediaDialog.cancel();
                ConversationMessage conversationMessage2 = (ConversationMessage) this.item;
                if (conversationMessage2 != null) {
                    ChatAndSMSDetailsFragment.pendingMedia.remove(conversationMessage2);
                    ConversationMessageLoader.messages.remove(conversationMessage2);
                    chatAndSMSDetailsFragment.messageAdapter.removeMessage(conversationMessage2);
                    MediaAttachment mediaAttachment2 = (MediaAttachment) this.extra;
                    if (mediaAttachment2 != null) {
                        if (!ChatAndSMSDetailsFragment.pendingMedia.contains(conversationMessage2)) {
                            ChatAndSMSDetailsFragment.pendingMedia.add(conversationMessage2);
                        }
                        ConversationMessageLoader.messages.add(conversationMessage2);
                        ObjectHolder.getInstance().removeItem(mediaAttachment2);
                        LinphoneActivity.executor.submit(new DeferredActionRunnable(chatAndSMSDetailsFragment, mediaAttachment2.mediaId, mediaAttachment2.mediaPath, mediaAttachment2.mediaType, mediaAttachment2.caption, mediaAttachment2.source, mediaAttachment2.altText, mediaAttachment2.uri, 1));
                        LinphoneActivity.executor.submit(new TaskRunnable(11, this));
                        return;
                    }
                    return;
                }
                return;
            case 9:
                NewChatFragment newChatFragment = (NewChatFragment) this.target;
                newChatFragment.chipGroup.removeView((Chip) this.item);
                Contact selectedContact = (Contact) this.extra;
                // The contact leaves selectedContacts and its normalized display name leaves
                // selectedNumbers, so both selections shrink together.
                newChatFragment.selectedContacts.remove(selectedContact);
                ArrayList selectedNumbers = newChatFragment.selectedNumbers;
                String normalizeNumber = NewChatFragment.normalizeNumber(selectedContact.getDisplayName());
                selectedNumbers.remove(normalizeNumber);
                // With nothing selected, the chip list is hidden and the full picker returns. It
                // holds regular server contacts minus the own number plus phone contacts when
                // usesMeet is off, all contact cards when SMS numbers exist, and SIP contacts in
                // every case, sorted by ContactComparator(1, true).
                if (newChatFragment.selectedContacts.size() == 0) {
                    newChatFragment.listContainer.setVisibility(8);
                    newChatFragment.contactsContainer.setVisibility(0);
                    newChatFragment.recipientsLabel.setText(R.string.select_contacts);
                    ArrayList contacts;
                    if (!UserSession.instance.usesMeet) {
                        contacts = new ArrayList(NewChatFragment.removeOwnNumber(ServerContact.regularContacts));
                        contacts.addAll(newChatFragment.phoneContacts);
                    } else {
                        contacts = new ArrayList();
                    }
                    if (NewChatFragment.hasSmsNumbers()) {
                        contacts.addAll(ContactCard.allContacts);
                    }
                    contacts.addAll(newChatFragment.sipContacts);
                    contacts.sort(new com.lanralin.snapmobileandroid.objects.ContactComparator(1, true));
                    newChatFragment.adapter.setData2(contacts, true, newChatFragment.getContext());
                    return;
                }
                // Otherwise the candidate list is chosen from the first selected contact only.
                newChatFragment.recipientsLabel.setText(R.string.to);
                Contact contact = (Contact) newChatFragment.selectedContacts.get(0);
                ArrayList candidates = new ArrayList();
                // For an extension that is a regular server contact while usesMeet is off,
                // candidates are the regular contacts minus the own number. Other extensions get
                // phone contacts if the display name matches a shared contact, checked only when
                // usesMeet is off, and SIP contacts otherwise. A non-extension gets all contact
                // cards.
                if (NewChatFragment.isExtension(contact)) {
                    if (UserSession.instance.usesMeet || !ServerContact.regularContacts.contains(contact)) {
                        boolean isShared = false;
                        if (!UserSession.instance.usesMeet) {
                            Iterator<Contact> it = ServerContact.sharedContacts.iterator();
                            while (true) {
                                if (!it.hasNext()) {
                                    break;
                                }
                                if (it.next().getDisplayName().equals(contact.getDisplayName())) {
                                    isShared = true;
                                    break;
                                }
                            }
                        }
                        if (isShared) {
                            candidates.addAll(newChatFragment.phoneContacts);
                        } else {
                            candidates.addAll(newChatFragment.sipContacts);
                        }
                    } else {
                        candidates.addAll(NewChatFragment.removeOwnNumber(ServerContact.regularContacts));
                    }
                } else {
                    candidates.addAll(ContactCard.allContacts);
                }
                // Contacts already selected are dropped before sorting and display.
                candidates.removeAll(newChatFragment.selectedContacts);
                candidates.sort(new com.lanralin.snapmobileandroid.objects.ContactComparator(1, true));
                newChatFragment.setupContactList(candidates);
                return;
            case 10:
                r_2 caller = (r_2) ((com.lanralin.snapmobileandroid.objects.ParticipantAdapter) this.target).source;
                // A null source on the adapter makes the click do nothing.
                if (caller == null) {
                    return;
                }
                Attendee attendee = (Attendee) this.item;
                ImageView statusIcon = ((CallLogViewHolder) this.extra).statusIcon;
                VideoMeetingParticipantsFragment fragment = (VideoMeetingParticipantsFragment) caller.d;
                VideoMeetingParticipantsFragment videoMeetingParticipantsFragment = VideoMeetingParticipantsFragment.instance;
                // The menu is built only while the fragment has a context. It is anchored on the
                // row's status icon, shows item icons, and hands picks with the attendee to
                // ParticipantMenuClickListener kind 5.
                if (fragment.getContext() != null) {
                    Context context = fragment.getContext();
                    androidx.appcompat.widget.PopupMenu optionListener = new androidx.appcompat.widget.PopupMenu(context, statusIcon);
                    optionListener.inflate(R.menu.participant_options_menu);
                    optionListener.setOnMenuItemClickListener(new ParticipantMenuClickListener(fragment, 5, attendee));
                    androidx.appcompat.widget.PopupMenu popupHelper = optionListener;
                    popupHelper.setForceShowIcon(true);
                    popupHelper.show();
                    return;
                }
                return;
            case 11:
                CallUpdateListener callUpdateListener3 = ((ContactsAdapter) this.target).contactStore;
                if (callUpdateListener3 != null) {
                    callUpdateListener3.onCallUpdated((Contact) this.extra);
                    return;
                }
                return;
            case 12:
                VideoMeetingChatFragment videoMeetingChatFragment = (VideoMeetingChatFragment) this.target;
                // Like case 0, but the message is removed through removeMediaItem and the
                // meeting's current adapter. With an attachment, removeMediaItem is called again,
                // then SendMmsTask and TaskRunnable kind 22 go to the fragment's
                // backgroundExecutor.
                videoMeetingChatFragment.mediaDialog.cancel();
                ConversationMessage conversationMessage3 = (ConversationMessage) this.item;
                if (conversationMessage3 != null) {
                    VideoMeetingChatFragment.pendingMediaList.remove(conversationMessage3);
                    VideoMeetingChatFragment.removeMediaItem(videoMeetingChatFragment, conversationMessage3);
                    videoMeetingChatFragment.getCurrentAdapter().removeMessage(conversationMessage3);
                    MediaAttachment mediaAttachment3 = (MediaAttachment) this.extra;
                    if (mediaAttachment3 != null) {
                        if (!VideoMeetingChatFragment.pendingMediaList.contains(conversationMessage3)) {
                            VideoMeetingChatFragment.pendingMediaList.add(conversationMessage3);
                        }
                        VideoMeetingChatFragment.removeMediaItem(videoMeetingChatFragment, conversationMessage3);
                        ObjectHolder.getInstance().removeItem(mediaAttachment3);
                        VideoMeetingChatFragment.backgroundExecutor.submit(new SendMmsTask(videoMeetingChatFragment, mediaAttachment3.mediaId, mediaAttachment3.mediaPath, mediaAttachment3.mediaType, mediaAttachment3.source, mediaAttachment3.altText, mediaAttachment3.uri));
                        VideoMeetingChatFragment.backgroundExecutor.submit(new TaskRunnable(22, this));
                        return;
                    }
                    return;
                }
                return;
            case 13:
                // A ticked box stores false for link_popup_enabled in the app section of the
                // account config; the dialog is dismissed either way.
                if (((CheckBox) this.item).isChecked()) {
                    AccountSettings.getInstance().getConfig().setBool("app", "link_popup_enabled", false);
                }
                ((Dialog) this.extra).dismiss();
                return;
            default:
                ((ChatMessage) this.item).cancelFileTransfer();
                RecyclerView.Adapter itemAdapter = (RecyclerView.Adapter) this.target;
                int position = ((RecyclerView.ViewHolder) this.extra).getAdapterPosition();
                itemAdapter.notifyItemRangeChanged(position, 1, null);
                return;
        }
    }
}
