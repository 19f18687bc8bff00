/*
 * Handles many unrelated clicks with one View.OnClickListener type: each instance holds an integer
 * kind, a target and a payload, and onClick switches on kind, casts target and payload to the
 * types that branch expects, and acts on them. The branches run a pending action, forward a menu
 * selection, remove a message from shared lists and an adapter, navigate to detail screens with
 * Bundle arguments, dismiss dialogs, toggle check boxes, open or download attachments, and take a
 * call out of a conference. Callers must pair each kind with matching target and payload types,
 * because a mismatch only shows up as a ClassCastException when the view is clicked.
 */
package app.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import androidx.core.view.ViewCompat;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.VoicemailDetailsFragment;
import com.lanralin.snapmobileandroid.login.LoginActivity;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.video.fragments.VideoMeetingDetailsFragment;

import app.actions.PendingAction;
import app.adapters.ContactViewHolder4;
import app.adapters.ParticipantListAdapter;
import app.adapters.SuggestionViewHolder;
import app.answering.AnsweringRuleFragment;
import app.answering.AnsweringRuleInfoFragment;
import app.calllog.CallHistoryFragment;
import app.calllog.ChatInteractionListener;
import app.calllog.VoicemailFragment;
import app.callcenter.model.CallQueue;
import app.callhistory.AnsweringRule;
import app.callhistory.CallHistoryItem;
import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.DirectoryFilter;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.chat.NewChatFragment;
import app.chat.VoicemailDetailsClickListener;
import app.contactcenter.MyQueuesFragment;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.files.AttachmentDownloader;
import app.files.AttachmentItemHolder;
import app.files.AttachmentViewer;
import app.activity.listeners.CallManager;
import app.logging.AppUtils;
import app.calls.RecentItemsAdapter;
import app.meeting.setup.PendingEntryLookup;
import app.meeting.setup.VideoMeetingChatFragment;
import app.queue.QueueAdapter;
import app.queue.listeners.QueueActions;
import app.settings.AccountSettings;
import androidx.appcompat.view.menu.ActionMenuItem;
import com.google.android.material.transition.MaterialSharedAxis;
import app.util.FileUtils;
import app.voicemail.VoicemailHelper;
import meeting.Attendee;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;
import org.linphone.core.Call;
import org.linphone.core.ChatMessage;
import org.linphone.core.Content;
import org.linphone.core.Core;

public final class ActionClickListener implements View.OnClickListener {

    // Selects which click action onClick runs
    public final int kind;
    /**
     * Object the chosen branch acts on, such as an adapter, fragment, activity, dialog or helper;
     * kinds 0, 7, 14, 15, 20, 21, 22 and 24 ignore it and use only payload.
     */
    public final Object target;
    /**
     * Second object for the branch, usually the clicked item, a dialog or a check box; the default
     * branch reads it as a CheckBox and dismisses target as a Dialog.
     */
    public final Object payload;

    public ActionClickListener(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Same fields as the first constructor with another argument order; target is typed as
     * KeyEvent.Callback, which Activity, Dialog and View all implement.
     */
    public ActionClickListener(Object payload, KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    /**
     * Builds the kind 1 listener: payload becomes an ActionMenuItem with id android.R.id.home,
     * made from the holder view's context and the holder's menu, so a click reaches the window
     * callback as a selection of that home item.
     */
    public ActionClickListener(MenuHolder target) {
        this.kind = 1;
        this.target = target;
        Context context = target.view.getContext();
        this.payload = new ActionMenuItem(context, 0, android.R.id.home, 0, 0, target.menu);
    }

    @Override
    public final void onClick(View view) {
        String uid;
        String rawNumber;

        switch (this.kind) {
            // Kind 0 only runs the PendingAction held in payload.
            case 0:
                ((PendingAction) this.payload).execute();
                break;
            case 1: {
                MenuHolder menuHolder = (MenuHolder) this.target;
                Window.Callback callback = menuHolder.callback;
                // The item is delivered only while a window callback exists and the holder reports
                // its menu open; otherwise the click does nothing.
                if (callback != null && menuHolder.menuOpen) {
                    callback.onMenuItemSelected(0, (ActionMenuItem) this.payload);
                }
                break;
            }
            case 2: {
                ChatAndSmsDetailsBubbleActivity bubbleActivity = (ChatAndSmsDetailsBubbleActivity) this.target;
                ConversationMessage deletedMessage = (ConversationMessage) this.payload;
                // Cancels the dialog, then removes the same message from the activity's static
                // pending list, the loader's shared message list and the visible adapter, so the
                // three stay in step.
                bubbleActivity.dialog.cancel();
                ChatAndSmsDetailsBubbleActivity.pendingMessages.remove(deletedMessage);
                ConversationMessageLoader.messages.remove(deletedMessage);
                bubbleActivity.messageAdapter.removeMessage(deletedMessage);
                break;
            }
            case 3: {
                QueueAdapter queueAdapter = (QueueAdapter) this.target;
                QueueActions queueActions = queueAdapter.listener;
                // Nothing happens without a listener; the listener is cast to MyQueuesFragment, so
                // any other listener type would throw here.
                if (queueActions != null) {
                    CallQueue callQueue = (CallQueue) this.payload;
                    MyQueuesFragment myQueuesFragment = (MyQueuesFragment) queueActions;
                    Bundle args = new Bundle();
                    args.putSerializable("my_queue", callQueue);
                    // Shared-axis X transitions are set on the list fragment before navigating:
                    // forward on exit, backward on reenter when the user returns from the queue
                    // detail screen.
                    myQueuesFragment.setExitTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
                    myQueuesFragment.setReenterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
                    ((LinphoneActivity) myQueuesFragment.requireActivity()).getNavController().navigate(R.id.queueDetailFragment, args);
                }
                break;
            }
            case 4: {
                // Runs only when LinphoneActivity.canShowAnsweringRules() allows it; the clicked
                // rule goes into the arguments under "answering_rule".
                if (LinphoneActivity.canShowAnsweringRules()) {
                    AnsweringRuleInfoFragment infoFragment = new AnsweringRuleInfoFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("answering_rule", (AnsweringRule) this.payload);
                    infoFragment.setArguments(args);
                    LinphoneActivity activity = LinphoneActivity.instance;
                    activity.getClass();
                    // Dismisses the answering rule sheet through its static instance, if one is
                    // set, before showing the info sheet in its place.
                    BottomSheetDialogFragment ruleDialog = AnsweringRuleFragment.instance;
                    if (ruleDialog != null) {
                        ruleDialog.dismiss();
                    }
                    AnsweringRuleInfoFragment newRuleFragment = new AnsweringRuleInfoFragment();
                    newRuleFragment.setArguments(args);
                    newRuleFragment.show(activity.getSupportFragmentManager(), "answering_rule_info_fragment");
                }
                break;
            }
            case 5: {
                int position = ((SuggestionViewHolder) this.target).position;
                NewChatFragment chatFragment = (NewChatFragment) this.payload;
                // Stores the chosen sending number's index both in the fragment field and in
                // preferences; position indexes DirectoryFilter.history, so it must be inside that
                // list's bounds or get throws.
                chatFragment.savedNumberIndex = position;
                chatFragment.preferences.edit().putInt("Saved SMS Number", position).apply();
                String fromNumberText = chatFragment.getString(R.string.label_from_number) + " " + PhoneFormatter.format(((DirectoryFilter) DirectoryFilter.history.get(position)).prefix);
                chatFragment.fromNumberLabel.setText(fromNumberText);
                // The same entry's prefix becomes the default SMS number, and the progress
                // snackbar flag is the inverse of its negated field.
                chatFragment.preferences.edit().putString("Default SMS Number", ((DirectoryFilter) DirectoryFilter.history.get(position)).prefix).apply();
                chatFragment.bottomSheetDialog.dismiss();
                chatFragment.toggleProgressSnackbar(!((DirectoryFilter) DirectoryFilter.history.get(position)).negated);
                // Drops recipients picked so far and resets the list views, so the recipient list
                // below is rebuilt from scratch for the new sending number.
                chatFragment.selectedContacts.clear();
                chatFragment.selectedNumbers.clear();
                chatFragment.listContainer.setVisibility(View.GONE);
                chatFragment.contactsList.setVisibility(View.VISIBLE);
                chatFragment.recipientsLabel.setText(R.string.to_recipient);
                // Candidates are the server regular contacts without the user's own number plus
                // phone contacts unless contacts are disabled, every ContactCard when
                // hasSmsNumbers() is true, and the SIP contacts in all cases; the list is then
                // sorted with ContactComparator(1, true) and handed to the adapter.
                ArrayList contactsToDisplay = new ArrayList();
                if (!UserSession.instance.contactsDisabled) {
                    contactsToDisplay = new ArrayList(NewChatFragment.removeOwnNumber(ServerContact.regularContacts));
                    contactsToDisplay.addAll(chatFragment.phoneContacts);
                }
                if (NewChatFragment.hasSmsNumbers()) {
                    contactsToDisplay.addAll(ContactCard.allContacts);
                }
                contactsToDisplay.addAll(chatFragment.sipContacts);
                contactsToDisplay.sort(new ContactComparator(1, true));
                chatFragment.adapter.setData2(contactsToDisplay, true, chatFragment.getContext());
                break;
            }
            case 6: {
                ParticipantListAdapter chatAdapter = (ParticipantListAdapter) this.target;
                ChatInteractionListener chatInteractionListener = chatAdapter.listener;
                // Opens a conversation only when the adapter has a listener and the holder has a
                // chat session; the listener is cast to LinphoneActivity, which also does the
                // navigation.
                if (chatInteractionListener != null) {
                    ContactViewHolder4 holder = (ContactViewHolder4) this.payload;
                    ConversationSession session = holder.chatItem;
                    LinphoneActivity activity = (LinphoneActivity) chatInteractionListener;
                    if (session != null) {
                        Bundle args = new Bundle();
                        uid = session.sessionId;
                        args.putString("id", uid);
                        args.putString("display_name", session.getDisplayName(activity));
                        String name = session.getDisplayName(activity);
                        // is_contact is true when the display name is non-empty and lower-casing
                        // changes it, for example "Ann" gives true while "5551234" gives false
                        // because its lower-case form is identical.
                        boolean isKnownContact = false;
                        if (name != null && !name.equals("")) {
                            if (!name.equals(name.toLowerCase())) {
                                isKnownContact = true;
                            }
                        }
                        args.putBoolean("is_contact", isKnownContact);
                        args.putString("from_uid", uid);
                        args.putString("muted", session.chatName);
                        args.putString("conversation_transition_name", ViewCompat.getTransitionName(holder.itemView));
                        ArrayList sessionParticipants = session.participants;
                        // Joins participants with commas and no spaces, for example ["a", "b",
                        // "c"] becomes "a,b,c"; a null or empty list stores a null participants
                        // value.
                        if (sessionParticipants != null && !sessionParticipants.isEmpty()) {
                            rawNumber = "";
                            for (int i = 0; i < sessionParticipants.size(); i++) {
                                StringBuilder participantsBuilder = new StringBuilder(rawNumber);
                                participantsBuilder.append((String) sessionParticipants.get(i));
                                rawNumber = participantsBuilder.toString();
                                if (i < sessionParticipants.size() - 1) {
                                    rawNumber = rawNumber + ",";
                                }
                            }
                            args.putString("participants", rawNumber);
                        } else {
                            args.putString("participants", (String) null);
                        }
                        args.putString("session_name", session.pendingText);
                        args.putString("smsani", session.userName);
                        String bundleString = args.toString();
                        AppUtils.logDebugDetail("LinphoneActivity onChatAndSMSFragmentInteraction bundle", bundleString);
                        session.getDisplayName(activity);
                        // Sets the chat address and group flag on the activity before navigating;
                        // a chat counts as a group only with more than one participant, so a null
                        // list or a single participant gives false.
                        activity.chatNumber = session.address;
                        activity.isGroupChat = sessionParticipants != null && sessionParticipants.size() > 1;
                        activity.getNavController().navigate(R.id.chatAndSmsDetailsFragment, args);
                    }
                }
                break;
            }
            // Kind 7 only dismisses the bottom sheet held in payload.
            case 7:
                ((BottomSheetDialog) this.payload).dismiss();
                break;
            case 8: {
                ChatAndSMSDetailsFragment detailsFragment = (ChatAndSMSDetailsFragment) this.target;
                ConversationMessage mediaMessage = (ConversationMessage) this.payload;
                // Same removal as kind 2, but through the details fragment's dialog, its static
                // pending media list and its adapter.
                detailsFragment.mediaDialog.cancel();
                ChatAndSMSDetailsFragment.pendingMedia.remove(mediaMessage);
                ConversationMessageLoader.messages.remove(mediaMessage);
                detailsFragment.messageAdapter.removeMessage(mediaMessage);
                break;
            }
            case 9: {
                VoicemailDetailsClickListener detailsListener = (VoicemailDetailsClickListener) this.target;
                VoicemailDetailsFragment detailsFragment2 = detailsListener.fragment;
                VoicemailDetailsFragment currentFragment = detailsListener.fragment;
                // Forwarding happens only once the details fragment has loaded its contact,
                // passing the voicemail, contact name and current folder; otherwise a snackbar
                // reports the fetch error and the dialog stays open.
                if (detailsFragment2.contactLoaded) {
                    if (VoicemailFragment.getCurrentFolder().equals("vmail/new")) {
                        VoicemailHelper.getInstance().forward(currentFragment.getContext(), currentFragment.voicemail, currentFragment.contactName, VoicemailFragment.getCurrentFolder());
                    } else if (VoicemailFragment.getCurrentFolder().equals("vmail/save")) {
                        VoicemailHelper.getInstance().forward(currentFragment.getContext(), currentFragment.voicemail, currentFragment.contactName, VoicemailFragment.getCurrentFolder());
                    } else {
                        VoicemailHelper.getInstance().forward(currentFragment.getContext(), currentFragment.voicemail, currentFragment.contactName, VoicemailFragment.getCurrentFolder());
                    }
                    ((LinphoneActivity) currentFragment.getActivity()).showSnackbar(-1, currentFragment.getString(R.string.voicemail_forwarded));
                    // After forwarding, the binding's filter runs with an empty query, the
                    // voicemail list refreshes if its instance exists, and the dialog is dismissed
                    // last.
                    currentFragment.binding.getFilter().filter("");
                    VoicemailFragment voicemailFragment = VoicemailFragment.getInstance();
                    if (voicemailFragment != null) {
                        voicemailFragment.refreshStateUI();
                    }
                    ((Dialog) this.payload).dismiss();
                } else {
                    ((LinphoneActivity) detailsFragment2.getActivity()).showSnackbar(-1, currentFragment.getString(R.string.fetching_contact_error));
                }
                break;
            }
            case 10: {
                // Acts only while CallHistoryFragment.visibleInstance is set; that fragment gets
                // the transitions and its activity does the navigation.
                if (CallHistoryFragment.visibleInstance != null) {
                    CallHistoryItem item = (CallHistoryItem) this.payload;
                    StringBuilder message = new StringBuilder("Number: ");
                    message.append(item.number).append(", Contact: ");
                    Contact contact = item.contact;
                    // Logs, for example, "Number: 555, Contact: Ann", or "null" when the item has
                    // no contact; the CardView target only supplies the Context for formatting the
                    // name.
                    AppUtils.logDebugDetail("CallHistory", message.append(contact != null ? contact.getFormattedName(((CardView) this.target).getContext()) : "null").toString());
                    Bundle args = new Bundle();
                    args.putSerializable("call_history", item);
                    // The clicked view's transition name is passed on so the detail screen can
                    // match it for a shared-element transition.
                    args.putString("transition_name", ViewCompat.getTransitionName(view));
                    Fragment callHistoryFragment = CallHistoryFragment.visibleInstance;
                    callHistoryFragment.getClass();
                    callHistoryFragment.setExitTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
                    callHistoryFragment.setReenterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
                    LinphoneActivity activity = (LinphoneActivity) callHistoryFragment.requireActivity();
                    NavController navController = activity.getNavController();
                    // Navigates only when the current graph has a chatDetailsFragment node;
                    // NavController.navigate throws for an unknown destination, so this check
                    // turns that case into a no-op.
                    if (navController.getGraph() != null && navController.getGraph().findNode(R.id.chatDetailsFragment) != null) {
                        navController.navigate(R.id.chatDetailsFragment, args);
                    }
                }
                break;
            }
            case 11: {
                RecentItemsAdapter recentItemsAdapter = (RecentItemsAdapter) this.target;
                PendingEntryLookup lookup = recentItemsAdapter.presenter;
                // Passes the attendee to the presenter's host only when the adapter has a
                // presenter.
                if (lookup != null) {
                    Attendee recipient = (Attendee) this.payload;
                    lookup.host.selectRecipient(recipient);
                }
                break;
            }
            case 12: {
                VideoMeetingChatFragment chatFragment2 = (VideoMeetingChatFragment) this.target;
                ConversationMessage mediaMessage2 = (ConversationMessage) this.payload;
                // Same removal pattern as kind 2 for the meeting chat: dialog, static pending
                // media list, removeMediaItem and the adapter currently shown.
                chatFragment2.mediaDialog.cancel();
                VideoMeetingChatFragment.pendingMediaList.remove(mediaMessage2);
                VideoMeetingChatFragment.removeMediaItem(chatFragment2, mediaMessage2);
                chatFragment2.getCurrentAdapter().removeMessage(mediaMessage2);
                break;
            }
            case 13: {
                VideoMeetingDetailsFragment detailsFragment3 = (VideoMeetingDetailsFragment) this.target;
                Attendee attendee = (Attendee) this.payload;
                VideoMeetingDetailsFragment instance = VideoMeetingDetailsFragment.current;
                detailsFragment3.getClass();
                Object attendeeContact = attendee.contact;
                // Looks for a contact in order: the attendee's own contact, then
                // ContactUtility.findContact on the uid with any "@" part cut off ("42@host"
                // becomes "42"), then by email across ContactCard, regular, other and shared
                // server contacts, taking the first match.
                if (attendeeContact == null) {
                    uid = attendee.uid;
                    attendeeContact = ContactUtility.findContact(uid.contains("@") ? uid.substring(0, uid.indexOf("@")) : uid);
                    if (attendeeContact == null) {
                        String emailAddress = attendee.email;
                        Object emailContact = null;
                        // A null or empty email skips the email search, so the contact stays null
                        // and no navigation follows.
                        if (emailAddress != null && emailAddress.length() != 0) {
                            if (ContactCard.findByEmail(emailAddress) != null) {
                                emailContact = ContactCard.findByEmail(emailAddress);
                            } else if (ServerContact.findRegular(emailAddress) != null) {
                                emailContact = ServerContact.findRegular(emailAddress);
                            } else if (ServerContact.findOther(emailAddress) != null) {
                                emailContact = ServerContact.findOther(emailAddress);
                            } else if (ServerContact.findShared(emailAddress) != null) {
                                emailContact = ServerContact.findShared(emailAddress);
                            } else {
                                Log.d("ContactUtility findContactForEmail", "Contact is null");
                            }
                        }
                        attendeeContact = emailContact;
                    }
                }
                // Navigates to contact details only if a lookup succeeded; is_phone_contact is
                // true for a ContactCard match, and the match is cast to Serializable, so every
                // kind of contact found must implement it.
                if (attendeeContact != null) {
                    Bundle args = new Bundle();
                    args.putBoolean("is_phone_contact", attendeeContact instanceof ContactCard);
                    args.putSerializable("contact", (Serializable) attendeeContact);
                    args.putBoolean("FromCallHistory", false);
                    NavHostFragment.findNavController(detailsFragment3).navigate(R.id.contactDetailsFragment, args);
                }
                break;
            }
            // Kind 14 only dismisses the dialog held in payload.
            case 14:
                ((Dialog) this.payload).dismiss();
                break;
            // Kinds 15 and 21 flip the check box in payload, letting a click on another view
            // toggle it.
            case 15: {
                CheckBox checkbox = (CheckBox) this.payload;
                checkbox.setChecked(!checkbox.isChecked());
                break;
            }
            case 16: {
                // Opens LoginActivity with both LinkPhoneNumber extras set to true, starting it
                // from the CallManager's context, then dismisses the dialog.
                Intent intent = new Intent();
                LinphoneActivity activity = LinphoneActivity.instance;
                intent.setClass(activity, LoginActivity.class);
                intent.putExtra("LinkPhoneNumber", true);
                intent.putExtra("LinkPhoneNumberAsk", true);
                ((CallManager) this.target).context.startActivity(intent);
                ((Dialog) this.payload).dismiss();
                break;
            }
            case 17: {
                CallActivity callActivity = (CallActivity) this.target;
                Call call = (Call) this.payload;
                CallActivity instance = CallActivity.instance;
                callActivity.getClass();
                // Takes the call out of the conference only when the core is in one, and leaves
                // the conference once getConferenceSize() is 1 or less; the call views are
                // refreshed and the status view shown in every case.
                Core core = CallManager.getInstance().core;
                if (core.isInConference()) {
                    core.removeFromConference(call);
                    if (core.getConferenceSize() <= 1) {
                        core.leaveConference();
                    }
                }
                callActivity.refreshCallViews();
                callActivity.callStatusView.getView().setVisibility(View.VISIBLE);
                break;
            }
            case 18:
                ((BottomSheetDialog) this.payload).dismiss();
                break;
            case 19: {
                AttachmentViewer attachmentViewer = (AttachmentViewer) this.target;
                String filePath = (String) this.payload;
                int viewType = AttachmentViewer.viewType;
                attachmentViewer.getClass();
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                Uri fileUri = null;
                Context context = attachmentViewer.context;
                if (filePath.startsWith("file://")) {
                    String path = filePath.substring(7);
                    File file = new File(path);
                    String authority = context.getResources().getString(R.string.file_provider);
                    fileUri = FileProvider.getUriForFile(context, authority, file);
                } else {
                    if (filePath.startsWith("content://")) {
                        fileUri = Uri.parse(filePath);
                    } else {
                        File file = new File(filePath);
                        try {
                            String authority = context.getResources().getString(R.string.file_provider);
                            fileUri = FileProvider.getUriForFile(context, authority, file);
                        } catch (Exception e) {
                            fileUri = Uri.parse(filePath);
                        }
                    }
                }
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(fileUri.toString()));
                if (type != null) {
                    viewIntent.setDataAndType(fileUri, type);
                } else {
                    viewIntent.setDataAndType(fileUri, "*/*");
                }
                // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the viewer app read
                // a FileProvider Uri.
                viewIntent.addFlags(1);
                // With no app able to open the file, the failure is only logged.
                try {
                    context.startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    Log.w("AttachmentViewer", "No app found to open " + fileUri, e);
                }
                break;
            }
            case 20: {
                // The Content to fetch comes from the clicked view's tag; while a transfer is
                // running the same click cancels it instead, so one button toggles between
                // download and cancel.
                Content tag = (Content) view.getTag();
                ChatMessage message = (ChatMessage) this.payload;
                if (!message.isFileTransferInProgress()) {
                    message.downloadContent(tag);
                } else {
                    message.cancelFileTransfer();
                }
                break;
            }
            case 21: {
                CheckBox clickCheckbox = (CheckBox) this.payload;
                clickCheckbox.setChecked(!clickCheckbox.isChecked());
                break;
            }
            case 22:
                ((Dialog) this.payload).dismiss();
                break;
            case 23: {
                AttachmentDownloader attachmentDownloader = (AttachmentDownloader) this.target;
                PackageManager packageManager = attachmentDownloader.context.getPackageManager();
                // Downloads only when WRITE_EXTERNAL_STORAGE is granted (0 is
                // PackageManager.PERMISSION_GRANTED); otherwise it asks LinphoneActivity to
                // request the permission and nothing is downloaded on this click.
                if (packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", attachmentDownloader.context.getPackageName()) == 0) {
                    // The button stays disabled once a download starts, so a second click can't
                    // start another transfer of the same file.
                    view.setEnabled(false);
                    ChatMessage message = (ChatMessage) this.payload;
                    String fileName = message.getFileTransferInformation().getName();
                    File downloadDir = FileUtils.getDownloadDirectory(attachmentDownloader.context);
                    File file = new File(downloadDir, fileName);
                    int renameIndex = 1;
                    // Finds a free name by prefixing a counter, e.g. "a.pdf" then "1_a.pdf" then
                    // "2_a.pdf". The computed file is used as the download target.
                    while (file.exists()) {
                        downloadDir = FileUtils.getDownloadDirectory(attachmentDownloader.context);
                        file = new File(downloadDir, renameIndex + "_" + fileName);
                        org.linphone.core.tools.Log.w("File with that name already exists, renamed to " + renameIndex + "_" + fileName);
                        renameIndex++;
                    }
                    // The free path is set on the transfer information before downloadContent, so
                    // the file is written under that name rather than over an existing one.
                    message.getFileTransferInformation().setFilePath(file.getPath());
                    message.downloadContent(message.getFileTransferInformation());
                } else {
                    org.linphone.core.tools.Log.w("WRITE_EXTERNAL_STORAGE permission not granted, won't be able to store the downloaded file");
                    LinphoneActivity activity = LinphoneActivity.instance;
                    activity.requestPermission(0, "android.permission.WRITE_EXTERNAL_STORAGE");
                }
                break;
            }
            case 24: {
                AttachmentItemHolder itemHolder = (AttachmentItemHolder) this.payload;
                // Toggles the holder's view between GONE and VISIBLE; an INVISIBLE view also
                // becomes VISIBLE.
                itemHolder.view.setVisibility(itemHolder.view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            }
            // Any kind not listed above, including values over 24 or negative ones, lands here:
            // target is the power saver dialog and payload its check box; a checked box sets the
            // app android_power_saver_dialog config flag to true, and the dialog is dismissed
            // either way.
            default: {
                AppUtils.logWarn("[Hacks] Power saver detected, user didn't go to settings :(");
                CheckBox neverAskAgainCheckbox = (CheckBox) this.payload;
                if (neverAskAgainCheckbox.isChecked()) {
                    AccountSettings accountSettings = AccountSettings.getInstance();
                    accountSettings.getConfig().setBool("app", "android_power_saver_dialog", true);
                }
                ((Dialog) this.target).dismiss();
                break;
            }
        }
    }
}
