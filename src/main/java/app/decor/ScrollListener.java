/*
 * Serves five different list screens with one scroll listener, where type picks both the behaviour
 * and the class that container must be. For types 1, 3 and 5, onScrolled saves the latest vertical
 * delta into a static field of the screen. onScrollStateChanged then reads that field: when the
 * first visible row is within the top few and the last movement was upward, it shows a spinner and
 * asks for an older page of messages, but only if the previous page came back full. Type 2
 * remembers the first visible position per contact type. Type 4 tracks fling and drag flags on
 * state changes and triggers loading more rows when a fling reaches the bottom.
 */
package app.decor;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import app.calllog.ContactFragment;
import app.logging.AppUtils;
import app.api.ApiClient;
import app.meeting.setup.VideoMeetingChatFragment;
import app.meeting.setup.ChatReadViewModel;
import app.viewmodel.ContactListViewModel;
import app.viewmodel.MmsItemViewModel;
import meeting.VideoMeeting;
import video.meetings.VideoMeetingsHelper;

import java.util.Map;

public final class ScrollListener extends RecyclerView.OnScrollListener {

    /**
     * i is the new RecyclerView scroll state (0 idle, 1 dragging, 2 settling). Each type casts
     * container to one fixed class, so a type paired with the wrong container fails with
     * ClassCastException.
     */
    @Override
    public final void onScrollStateChanged(RecyclerView recyclerview, int i) {
        switch(type) {
            default:
                break;

            case 1:
                // Cast without a null check, so type 1 needs a LinearLayoutManager already
                // attached.
                int chatPosition = ((LinearLayoutManager)recyclerview.getLayoutManager()).findFirstVisibleItemPosition();
                ChatAndSmsDetailsBubbleActivity activity = (ChatAndSmsDetailsBubbleActivity)container;
                MmsItemViewModel activityViewModel = activity.viewModel;
                if(activityViewModel != null) {
                    // onScrolled writes the same value, so pageCount follows both movement and
                    // state changes.
                    activityViewModel.pageCount = chatPosition;
                }
                StringBuilder stringbuilder = new StringBuilder("First visible item position: ");
                stringbuilder.append(chatPosition);
                AppUtils.logDebugDetail("DetailsRV Scroll", stringbuilder.toString());
                // Older messages load only when the first visible position is within 5 of the top and the last scroll
                // went up.
                if(chatPosition <= 5 && ChatAndSmsDetailsBubbleActivity.scrollPosition < 0)
                {
                    // Example: first visible 3 and last dy -12 pass the test above. If the
                    // loader's last page was not full, no older messages exist to ask for, so only
                    // a log line is written.
                    if(!ConversationMessageLoader.isFullPage) {
                        AppUtils.logDebugDetail("fetchMoreMessages", (new StringBuilder("Last fetch was below limit -- should not attempt another API call, aborting: Last fetch: ")).append(ConversationMessageLoader.receivedCount).append(", Limit: ").append(ConversationMessageLoader.pageLimit).toString());
                    } else
                    {
                        activity.progressBar.bringToFront();
                        // 0 is View.VISIBLE; the spinner is shown before the request and is not
                        // hidden anywhere in this method.
                        activity.progressBar.setVisibility(0);
                        AppUtils.logDebugDetail("ChatAndSmsDetailsBubbleActivity", (new StringBuilder("fetchMoreMessages, Offset: ")).append(ChatAndSmsDetailsBubbleActivity.messageCount).toString());
                        // An empty session id skips both the load and the state update but leaves
                        // the spinner visible.
                        if(!"".equals(ChatAndSmsDetailsBubbleActivity.sessionId))
                        {
                            ConversationMessageLoader activityLoader = ConversationMessageLoader.getInstance();
                            String sessionId = ChatAndSmsDetailsBubbleActivity.sessionId;
                            // The current message count is passed as the offset, so the next page
                            // starts after the messages already loaded.
                            activityLoader.loadMessages(ChatAndSmsDetailsBubbleActivity.messageCount, sessionId, true);
                            ChatAndSmsDetailsBubbleActivity.updateChatState();
                        }
                    }
                }
                break;

            case 2:
                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerview.getLayoutManager();
                // Unlike the other types, a missing layout manager is tolerated here and simply
                // skips the save.
                if(layoutManager != null) {
                    int j = layoutManager.findFirstVisibleItemPosition();
                    // Saves the position under the current contact type in the shared static map,
                    // then posts the whole map through the view model's errorState; postValue
                    // works from any thread.
                    ContactFragment.scrollPositions.put(ContactFragment.contactType, j);
                    ContactListViewModel contactViewModel = ((ContactFragment)container).viewModel;
                    if(contactViewModel != null) {
                        Map map = ContactFragment.scrollPositions;
                        contactViewModel.errorState.postValue(map);
                    }
                }
                break;

            case 3:
                int fragmentPosition = ((LinearLayoutManager)recyclerview.getLayoutManager()).findFirstVisibleItemPosition();
                ChatAndSMSDetailsFragment fragment = (ChatAndSMSDetailsFragment)container;
                MmsItemViewModel fragmentViewModel = fragment.viewModel;
                if(fragmentViewModel != null)
                    fragmentViewModel.pageCount = fragmentPosition;
                StringBuilder positionMessage = new StringBuilder("First visible item position: ");
                positionMessage.append(fragmentPosition);
                AppUtils.logDebugDetail("DetailsRV Scroll", positionMessage.toString());
                // Same paging rule as type 1, but the last dy comes from pausedMessageCount, which
                // onScrolled sets for type 3.
                if(fragmentPosition <= 5 && ChatAndSMSDetailsFragment.pausedMessageCount < 0)
                {
                    if(!ConversationMessageLoader.isFullPage) {
                        AppUtils.logDebugDetail("fetchMoreMessages", (new StringBuilder("Last fetch was below limit -- should not attempt another API call, aborting: Last fetch: ")).append(ConversationMessageLoader.receivedCount).append(", Limit: ").append(ConversationMessageLoader.pageLimit).toString());
                    } else
                    {
                        fragment.progressBar.bringToFront();
                        fragment.progressBar.setVisibility(0);
                        AppUtils.logDebugDetail("ChatAndSMSDetailsFrag", (new StringBuilder("fetchMoreMessages, Offset: ")).append(ChatAndSMSDetailsFragment.messageCount).toString());
                        // Uses the fragment's static chatId in place of a session id; when it is
                        // empty, nothing is loaded.
                        if(!"".equals(ChatAndSMSDetailsFragment.chatId))
                        {
                            ConversationMessageLoader fragmentLoader = ConversationMessageLoader.getInstance();
                            String chatId = ChatAndSMSDetailsFragment.chatId;
                            fragmentLoader.loadMessages(ChatAndSMSDetailsFragment.messageCount, chatId, true);
                            ChatAndSMSDetailsFragment.updateChatState();
                        }
                    }
                }
                break;

            case 4:
                recyclerview.clearAnimation();
                LazyListView lazylistview = (LazyListView)container;
                boolean flinging;
                // Dragging or settling counts as flinging; onScrolled for type 4 loads more only
                // while this flag is set.
                if(i == 1 || i == 2)
                    flinging = true;
                else
                    flinging = false;
                lazylistview.isFlinging = flinging;
                // isDragging ends up false when idle and true in any other state; the inner checks
                // only skip rewriting a value already held.
                if(i == 0) {
                    if(lazylistview.isDragging) {
                        lazylistview.isDragging = false;
                    }
                } else
                if(!lazylistview.isDragging) {
                    lazylistview.isDragging = true;
                }
                break;

            case 5:
                int meetingPosition = ((LinearLayoutManager)recyclerview.getLayoutManager()).findFirstVisibleItemPosition();
                StringBuilder stringbuilder1 = new StringBuilder("First visible item position: ");
                stringbuilder1.append(meetingPosition);
                AppUtils.logDebugDetail("DetailsRV Scroll", stringbuilder1.toString());
                // savedScrollState is the last dy stored by onScrolled for type 5; a negative
                // value means the last movement was toward the start of the list.
                if(meetingPosition <= 5 && VideoMeetingChatFragment.savedScrollState < 0)
                {
                    VideoMeetingChatFragment chatFragment = (VideoMeetingChatFragment)container;
                    boolean pageFull = false;
                    // Mode 1 reads the host page flag, mode 2 the private page flag, and any other
                    // mode reads the chat page flag.
                    switch(VideoMeetingChatFragment.chatMode) {
                        default:
                            pageFull = VideoMeetingsHelper.lastChatPageFull;
                            break;

                        case 1:
                            pageFull = VideoMeetingsHelper.lastHostPageFull;
                            break;

                        case 2:
                            pageFull = VideoMeetingsHelper.lastPrivatePageFull;
                            break;
                    }
                    // In mode 2 the logged last-fetch value is 0, since only host and chat page
                    // sizes are read below.
                    if(!pageFull) {
                        StringBuilder stringbuilder2 = new StringBuilder("Last fetch was below limit -- should not attempt another API call, aborting: Last fetch: ");
                        int lastFetch = 0;
                        int chatMode = VideoMeetingChatFragment.chatMode;
                        if(chatMode == 1) {
                            lastFetch = VideoMeetingsHelper.lastHostPageSize;
                        } else
                        if(chatMode != 2) {
                            lastFetch = VideoMeetingsHelper.lastChatPageSize;
                        }
                        stringbuilder2 = stringbuilder2.append(lastFetch).append(", Limit: ");
                        chatMode = VideoMeetingChatFragment.chatMode;
                        if(chatMode == 1) {
                            stringbuilder2.append(VideoMeetingsHelper.hostRequestLimit);
                        } else
                        if(chatMode == 2) {
                            stringbuilder2.append(VideoMeetingsHelper.privateRequestLimit);
                        } else
                        {
                            stringbuilder2.append(VideoMeetingsHelper.chatRequestLimit);
                        }
                        AppUtils.logDebugDetail("fetchMoreMessages", stringbuilder2.toString());
                    } else
                    {
                        chatFragment.progressBar.bringToFront();
                        chatFragment.progressBar.setVisibility(0);
                        AppUtils.logDebugDetail("VideoMeetingChatFragment", (new StringBuilder("fetchMoreMessages, Offset: ")).append(VideoMeetingChatFragment.getCountForMode()).toString());
                        VideoMeeting session = chatFragment.session;
                        // An empty chatSessionId skips the fetch and the refresh but leaves the
                        // spinner showing.
                        if(!"".equals(session.chatSessionId))
                        {
                            ChatReadViewModel readViewModel = chatFragment.viewModel;
                            String chatSessionId = session.chatSessionId;
                            switch(VideoMeetingChatFragment.chatMode) {
                                case 1:
                                    // Host messages are fetched under an id made from the prefix
                                    // "hosts" joined to ApiClient.md5Hex of the session id, not
                                    // the raw session id.
                                    String hostsId = "hosts".concat(ApiClient.md5Hex(chatSessionId));
                                    readViewModel.repository.fetchMessages(VideoMeetingChatFragment.getCountForMode(), hostsId);
                                    break;

                                case 2:
                                    String privateChatId = MeetingActivity.localAttendee.attendeeId;
                                    // Private chat goes through the view model instead of the
                                    // repository and also passes the local attendee's id.
                                    readViewModel.sendPrivateChatRead(VideoMeetingChatFragment.getCountForMode(), chatSessionId, privateChatId, true);
                                    break;

                                default:
                                    readViewModel.repository.fetchMessages(VideoMeetingChatFragment.getCountForMode(), chatSessionId);
                            }
                            // Runs after whichever fetch the mode selected.
                            chatFragment.refreshMessages();
                        }
                    }
                }
                break;
            // Type 0 does nothing, as does any type outside 1 to 5.
            case 0:
                break;
        }
    }

    /**
     * i and j are this frame's horizontal and vertical deltas. j is saved for types 1, 3 and 5 so
     * the next state change can tell whether the user was scrolling up.
     */
    @Override
    public final void onScrolled(RecyclerView recyclerview, int i, int j) {
        switch(type) {
        default:
            break;

        case 1:
            int chatPosition = ((LinearLayoutManager)recyclerview.getLayoutManager()).findFirstVisibleItemPosition();
            MmsItemViewModel activityViewModel = ((ChatAndSmsDetailsBubbleActivity)container).viewModel;
            if(activityViewModel != null)
                activityViewModel.pageCount = chatPosition;
            // Overwritten on every frame, so it holds only the latest dy, for example -12 after a
            // frame that moved 12 px toward the top.
            ChatAndSmsDetailsBubbleActivity.scrollPosition = j;
            StringBuilder stringbuilder = new StringBuilder("Dx: ");
            stringbuilder.append(i);
            stringbuilder.append(", Dy: ");
            stringbuilder.append(j);
            AppUtils.logDebugDetail("DetailsRV Scroll", stringbuilder.toString());
            break;

        case 2:
            break;

        case 3:
            int fragmentPosition = ((LinearLayoutManager)recyclerview.getLayoutManager()).findFirstVisibleItemPosition();
            MmsItemViewModel fragmentViewModel = ((ChatAndSMSDetailsFragment)container).viewModel;
            if(fragmentViewModel != null)
                fragmentViewModel.pageCount = fragmentPosition;
            ChatAndSMSDetailsFragment.pausedMessageCount = j;
            StringBuilder stringbuilder1 = new StringBuilder("Dx: ");
            stringbuilder1.append(i);
            stringbuilder1.append(", Dy: ");
            stringbuilder1.append(j);
            AppUtils.logDebugDetail("DetailsRV Scroll", stringbuilder1.toString());
            break;

        case 4:
            LazyListView lazylistview = (LazyListView)container;
            // Loads more only when all of these hold: the adapter exists and has items, the list
            // is flinging, it cannot scroll further down, it is enabled, and no load is already
            // running.
            if(lazylistview.getAdapter() != null && lazylistview.getAdapter().getItemCount() != 0 && lazylistview.isFlinging && !recyclerview.canScrollVertically(1) && lazylistview.isEnabled && !LazyListView.isLoading) {
                // isLoading is static and set before loadData runs, so further frames at the
                // bottom, on this or any other LazyListView, start no second load until it is
                // cleared.
                LazyListView.isLoading = true;
                lazylistview.listener.loadData();
            }
            break;

        case 5:
            VideoMeetingChatFragment.savedScrollState = j;
            StringBuilder stringbuilder2 = new StringBuilder("Dx: ");
            stringbuilder2.append(i);
            stringbuilder2.append(", Dy: ");
            stringbuilder2.append(j);
            AppUtils.logDebugDetail("DetailsRV Scroll", stringbuilder2.toString());
            break;

        }
    }

    /**
     * Screen object whose class is fixed by type: ChatAndSmsDetailsBubbleActivity for 1,
     * ContactFragment for 2, ChatAndSMSDetailsFragment for 3, LazyListView for 4 and
     * VideoMeetingChatFragment for 5.
     */
    public final Object container;
    /**
     * Chooses the branch in both callbacks; values other than 1 to 5 leave the listener inert.
     */
    public final int type;

    public ScrollListener(int type, Object container) {
        this.container = container;
        this.type = type;
    }
}
