/*
 * Receives LiveData posts for the meeting chat fragment and pushes them into its adapters and
 * lists. The kind fixed at construction decides how the posted value is read. Kind 0 takes a map
 * from attendee id to private messages, keeps one ChatAdapter per id in privateAdapters and
 * rebuilds recentMedia from the attendees with private chats. Kinds 1 to 3 feed the media grid,
 * the general chat and the hosts chat. Any other kind takes the attendee list and rebuilds the
 * host and private-recipient lists. Kind 0 matches ids against fragment.attachments, which the
 * attendee kind sets, so private chats resolve against the last attendee list posted.
 */
package app.meeting.setup;

import app.adapters.ChatAdapter;
import android.view.View;
import androidx.lifecycle.Observer;
import app.calls.AttendeeAdapter;
import app.calls.RecentItemsAdapter;
import app.callhistory.UserSession;
import com.lanralin.snapmobileandroid.objects.ConversationMessage;
import com.lanralin.snapmobileandroid.video.MeetingActivity;
import app.call.listeners.CallManager;
import app.logging.AppUtils;
import meeting.Attendee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A raw Observer, so each branch casts the posted Object itself; a value of the wrong type for the
 * kind fails with ClassCastException.
 */
final public class ChatDataObserver implements Observer {
    public final int kind;
    public final VideoMeetingChatFragment fragment;

    public ChatDataObserver(VideoMeetingChatFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object data) {
        switch (kind) {
            case 0: {
                HashMap privateChats;
                privateChats = (HashMap) data;
                com.microsoft.graph.models.a_2.v(new StringBuilder("Private chat change posted: "),
                        privateChats != null ? privateChats.toString() : "null", "VideoMeetingChatFragment");
                // recentMedia is rebuilt from scratch on each post, so attendees whose private
                // chats are gone drop out.
                if (fragment.recentMedia == null) {
                    fragment.recentMedia = new ArrayList();
                } else {
                    fragment.recentMedia.clear();
                }
                // A null map is treated as empty, which leaves recentMedia empty.
                Iterator iterPrivates = privateChats != null ? privateChats.keySet().iterator() : new ArrayList().iterator();
                while (iterPrivates.hasNext()) {
                    String uid = (String) iterPrivates.next();
                    ChatAdapter fromAdapter = (ChatAdapter) fragment.privateAdapters.get(uid);
                    List fromMessages = (List) privateChats.get(uid);
                    // Adapters are reused per id, so one recipient keeps the same adapter across
                    // posts; a newly created one starts with an empty list.
                    if (fromAdapter == null) {
                        Object senderFlags = ChatAdapter.showSenderFlags;
                        fromAdapter = new ChatAdapter(
                                new ArrayList<ConversationMessage>(),
                                fragment.requireActivity(),
                                new CallManager(),
                                fragment,
                                fragment,
                                false,
                                false
                        );
                    }
                    // A null or empty message list leaves the adapter's existing messages in
                    // place.
                    if (fromMessages != null && !fromMessages.isEmpty()) {
                        fromAdapter.setMessages(
                                (ArrayList<ConversationMessage>) privateChats.get(uid),
                                false
                        );
                        com.microsoft.graph.models.a_2.v(new StringBuilder("Message session id: "),
                                ((ConversationMessage) fromMessages.get(0)).sessionId,
                                "VideoMeetingChatFragment");
                    }
                    Attendee neededAttendee = null;
                    // A null or empty id skips the lookup. Otherwise the first attendee whose
                    // attendeeId equals the id is chosen.
                    if (uid != null && !uid.equals("")) {
                        Iterator attendeeIterator = fragment.attachments.iterator();

                        while (attendeeIterator.hasNext()) {
                            Attendee att = (Attendee) attendeeIterator.next();
                            if (att != null && att.attendeeId != null &&
                                    att.attendeeId.equals(uid)) {
                                neededAttendee = att;
                                break;
                            }
                        }
                    }

                    // The adapter is stored even when no attendee matches, so messages from
                    // unknown ids still get an adapter.
                    fragment.privateAdapters.put(uid, fromAdapter);
                    if (neededAttendee != null) {
                        fragment.recentMedia.add(neededAttendee);
                    }

                }

                // When no attendee matched, uploadTracker keeps its previous items rather than
                // being emptied.
                if (fragment.recentMedia != null && !fragment.recentMedia.isEmpty()) {
                    AttendeeAdapter tracker = fragment.uploadTracker;
                    List recent = fragment.recentMedia;
                    if (recent != null) {
                        // The tracker gets its own copy, so the next post's clear of recentMedia
                        // does not change what it shows.
                        tracker.items = new ArrayList<>(recent);
                        tracker.notifyDataSetChanged();
                    }
                }

                // With a private recipient selected, the recycler is pointed at getCurrentAdapter,
                // which can pick up an adapter created above.
                if (fragment.currentRecipient != null && !fragment.currentRecipient.equals("")) {
                    VideoMeetingChatFragment.chatRecyclerView.setAdapter(fragment.getCurrentAdapter());
                }

                return;
            }
            case 1: {
                // Kinds 1 to 3 and the default all go through handleData, which switches on kind
                // again.
                handleData((List) data);
                return;
            }
            case 2: {
                handleData((List) data);
                return;
            }
            case 3: {
                handleData((List) data);
                return;
            }
            default: {
                handleData((List) data);
                return;
            }
        }
    }

    public final void handleData(List data) {
        switch (kind) {
            case 1: {
                List photoList;
                photoList = (List) data;
                AppUtils.logDebugDetail("VideoMeetingChatFragment", "media observer, size: " +
                        (photoList != null ? photoList.size() : 0));
                // A fresh copy is submitted, so the adapter never holds the observed list itself.
                // A null list or a missing adapter leaves the grid unchanged.
                if (fragment.mediaGridAdapter != null && photoList != null) {
                    fragment.mediaGridAdapter.submitList(new ArrayList<>(photoList));
                }

                return;
            }
            case 2: {
                if (fragment.generalAdapter != null) {
                    // General and hosts messages pass true as the second argument of setMessages,
                    // while private chats pass false.
                    fragment.generalAdapter.setMessages((ArrayList<ConversationMessage>) data, true);
                }
                return;
            }
            case 3: {
                if (fragment.hostsAdapter != null) {
                    fragment.hostsAdapter.setMessages((ArrayList<ConversationMessage>) data, true);
                }
                return;
            }
            default: {
                List attendees;
                attendees = (List) data;
                // Stored before any check, even when null, and kind 0 matches private chats
                // against this list.
                fragment.attachments = attendees;
                if (attendees != null) {
                    // A new AttendeeAdapter replaces uploadTracker on every non-null attendee
                    // post, so it stays empty until kind 0 posts again.
                    fragment.uploadTracker =
                            new AttendeeAdapter(fragment.mediaClickListener, fragment.refreshTask, fragment.entryLookup);
                    fragment.hostListRecycler.setAdapter(fragment.uploadTracker);
                    ArrayList<Attendee> newAttendees;
                    newAttendees = new ArrayList<Attendee>();
                    if (!attendees.isEmpty()) {
                        Attendee att;
                        Iterator iterAtt;
                        iterAtt = attendees.iterator();
                        // Traverse the list of attendees and leave ourselves out
                        while (iterAtt.hasNext()) {
                            att = (Attendee) iterAtt.next();
                            // An attendee is kept only if it and the local attendee both have ids
                            // and those ids differ. While localAttendee or its id is null, nobody
                            // is listed.
                            if (att != null && att.attendeeId != null &&
                                    MeetingActivity.localAttendee != null &&
                                    MeetingActivity.localAttendee.attendeeId != null &&
                                    !att.attendeeId.equals(MeetingActivity.localAttendee.attendeeId)) {
                                newAttendees.add(att);
                            }
                        }
                    }

                    fragment.mediaHolder = new RecentItemsAdapter(newAttendees, fragment.mediaClickListener);
                    fragment.privateListRecycler.setAdapter(fragment.mediaHolder);
                }


                // Runs after the filter above, so that filter used the previous localAttendee.
                // When several uids contain the subscriber user, the last one becomes local.
                for (Attendee a2 : attendees != null ? (List<Attendee>) attendees : new ArrayList<Attendee>()) {
                    if (a2.uid != null && a2.uid.contains(UserSession.getSubscriberUser())) {
                        MeetingActivity.localAttendee = a2;
                    }
                }

                // The private chip is visible only when MeetingActivity.isHost returns true.
                if (!MeetingActivity.isHost()) {
                    fragment.privateChip.setVisibility(View.GONE);
                } else {
                    fragment.privateChip.setVisibility(View.VISIBLE);
                }

                // Reports private chats as read, passing the count for the current mode, the chat
                // session id and the local attendee id resolved above.
                fragment.viewModel.sendPrivateChatRead(VideoMeetingChatFragment.getCountForMode(), fragment.session.chatSessionId,
                        MeetingActivity.localAttendee.attendeeId, true);
            }
        }
    }
}
