package com.lanralin.snapmobileandroid.fragments.tabs;

import app.adapters.ParticipantListAdapter;
import app.calllog.ChatInteractionListener;
import app.calllog.ChatAndSmsObserver;
import app.calllog.ChatAndSmsRetryListener;
import app.callhistory.DirectoryFilter;
import app.callhistory.UserSession;
import app.logging.AppUtils;
import app.viewmodel.DialogStateViewModel;
import app.viewmodel.SelectionViewModel;

import androidx.lifecycle.ViewModelProvider;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.objects.ConversationSession;

import app.chat.NewChatFragment;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

import events.CallEventType;

import com.google.android.material.transition.MaterialSharedAxis;

/**
 * A fragment representing a list of conversations.
 */
public class ChatAndSMSFragment extends Fragment {

    public ParticipantListAdapter adapter;
    public ChatInteractionListener listener;

    public RecyclerView recyclerView;

    /**
     * Shared by every instance of this fragment, so a state set before a fragment is recreated
     * carries over to the new one; 1 makes onCreate move it to 2.
     */
    public static int currentState = 1;

    /**
     * Set when the view is built, resumed or shown, and cleared in onDetach; it can be null, so
     * check it before use.
     */
    public static ChatAndSMSFragment instance;

    public View progressView;

    public SwipeRefreshLayout swipeRefreshList;
    public SwipeRefreshLayout swipeRefreshEmpty;

    public SelectionViewModel viewModel;

    /**
     * Guards the wait/notify hand-off: onResume and setUserVisibleHint call notifyAll on it, and
     * onPause only takes and releases it.
     */
    public final Object lock=new Object();
    /**
     * When true, the loading states leave the progress view as it is instead of showing it.
     */
    public boolean progressSuppressed=false;

    public ChatAndSMSFragment() { }

    /**
     * Stores the state, then redraws at once; refreshStateUI does nothing until the views exist,
     * so an update made before onCreateView only takes effect on a later redraw.
     */
    public void updateState(int newState) {
        AppUtils.logDebugDetail("ChatAndSMSFragment", "UpdateState: currentState: " + currentState + " newState: " + newState);

        currentState = newState;

        refreshStateUI();
    }

    @Override
    public void onAttach(Context context) {
        AppUtils.logDebugDetail("ChatAndSMSFragment", "onAttach");
        super.onAttach(context);
        // The host activity must implement ChatInteractionListener, because the adapters hand it row
        // events; any other host fails here while attaching.
        if (context instanceof ChatInteractionListener) {
            listener = (ChatInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        AppUtils.logDebugDetail("ChatAndSMSFragment", "onCreate");

        // Only the first creation in the process sees 1, because currentState is static; a
        // recreated fragment keeps the state it had before.
        if (currentState == 1) {

            Log.v("Acme Voice Log Helper", "ChatAndSMSFragment Executing GetCallHistoryTask from onCreate");
            updateState(2);
        }

        AppUtils.logDebugDetail("ChatAndSMSFragment", "5 UCSize: " + ConversationSession.sessions.size());

        SelectionViewModel viewModel = new ViewModelProvider(requireActivity()
        ).get(SelectionViewModel.class);
        this.viewModel = viewModel;
        // Observed with the activity as owner, so this observer lasts as long as the activity
        // rather than the fragment.
        viewModel.selection.observe(requireActivity(),
                new ChatAndSmsObserver(
                        this,
                        0
                )
        );

        this.setEnterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        this.setReturnTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));

        DialogStateViewModel viewModel2 = new ViewModelProvider(
                requireActivity()
        ).get(DialogStateViewModel.class);

        viewModel2.dialogVisible.observe(this, new ChatAndSmsObserver(this, 1));
        viewModel2.dialogMessage.observe(this, new ChatAndSmsObserver(this, 2));

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppUtils.logDebugDetail("ChatAndSMSFragment", "onCreateView");

        AppUtils.logDebugDetail("ChatAndSMSFragment", "8 UCSize: " + ConversationSession.sessions.size());

        View view = inflater.inflate(R.layout.fragment_chat_and_sms_list, container, false);

        FloatingActionButton newGroupButton = view.findViewById(R.id.new_group_button);
        // Starts a new conversation in the new-chat sheet.
        newGroupButton.setOnClickListener(v -> new NewChatFragment().show(getParentFragmentManager(), "NewChatFragment"));

        swipeRefreshList = (SwipeRefreshLayout) view.findViewById(R.id.my_swipe_refresh_layout_list);

        swipeRefreshEmpty = (SwipeRefreshLayout) view.findViewById(R.id.my_swipe_refresh_layout_empty);

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        progressView = view.findViewById(R.id.progress);

        // Set the adapter
        if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            adapter = new ParticipantListAdapter(new ArrayList<>(), listener);
            recyclerView.setAdapter(adapter);
        }

        swipeRefreshList.setOnRefreshListener(new ChatAndSmsRetryListener(this, 0));
        swipeRefreshEmpty.setOnRefreshListener(new ChatAndSmsRetryListener(this, 1));

        instance = this;

        AppUtils.logDebugDetail("ChatAndSMSFragment", "9 UCSize: " + ConversationSession.sessions.size());

        return view;
    }

    @Override
    public void onDetach() {
        AppUtils.logDebugDetail("ChatAndSMSFragment", "onDetach");
        super.onDetach();
        // Cleared here so static callers do not reach a fragment that is no longer attached.
        instance = null;
        listener = null;
    }

    @Override
    public void onPause() {
        AppUtils.logDebugDetail("ChatAndSMSFragment", "onPause");
        super.onPause();
        synchronized(lock) {

        }

        AppUtils.logDebugDetail("ChatAndSMSFragment", "4 UCSize: " + ConversationSession.sessions.size());

    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.logDebugDetail("ChatAndSMSFragment", "onResume");

        // Push a copy of the current sessions to the observers.
        if (viewModel != null) {
            // Passes a copy, so observers do not hold the shared static list while it is
            // refreshed.
            ArrayList<ConversationSession> selection = new ArrayList<>(ConversationSession.sessions);
            viewModel.selection.setValue(selection);
        }

        refreshMessages();

        // Wakes any thread waiting on lock now that the fragment is in the foreground again.
        synchronized(lock) {
            lock.notifyAll();
        }
        instance = this;
    }

    public void refreshMessages(){
        // Returns early while the fragment is detached, because refreshing needs a Context.
        if (getActivity() == null || getContext() == null) return;

        AppUtils.logDebugDetail("ChatAndSMSFragment", "refreshMessages");

        ConversationSession.refreshSessions(getContext());
    }

    /**
     * The session list request has finished (failed is true when it errored): the refresh
     * indicators stop and the observers get a copy of the current sessions.
     */
    public void loadNewMessages(boolean failed) {
        synchronized (ConversationSession.class) {
            ConversationSession.isRefreshing = false;
        }
        if (swipeRefreshList != null && swipeRefreshEmpty != null) {
            swipeRefreshList.setRefreshing(false);
            swipeRefreshEmpty.setRefreshing(false);
        }
        if (viewModel != null) {
            viewModel.selection.setValue(new ArrayList<>(ConversationSession.sessions));
        }
    }

    public void refreshStateUI() {
        AppUtils.logDebugDetail("ChatAndSMSFragment", "refreshStateUI " + currentState);

        // Runs before onCreateView has found the views; in that case it does nothing, and the next
        // redraw shows the current state.
        if (recyclerView == null || swipeRefreshEmpty == null || progressView == null) {
            return;
        }

        // The stored state is mapped through CallEventType before the switch; a mapped value other
        // than 0, 1 or 2 leaves the views unchanged.
        int state = CallEventType.ordinal(currentState);
        switch (state) {
            case 0:
            case 1:
                AppUtils.logDebugDetail("ChatAndSMSFragment", "Loading State");
                swipeRefreshList.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                swipeRefreshEmpty.setVisibility(View.GONE);
                if(!progressSuppressed) progressView.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Shows the list only when it has sessions; otherwise the empty view, which has
                // its own pull-to-refresh, is shown instead.
                if (ConversationSession.sessions.size() > 0){
                    AppUtils.logDebugDetail("ChatAndSMSFragment", "Data State, has items.");
                    swipeRefreshList.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeRefreshEmpty.setVisibility(View.GONE);
                }else{
                    AppUtils.logDebugDetail("ChatAndSMSFragment", "Data State, no items.");
                    swipeRefreshList.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    swipeRefreshEmpty.setVisibility(View.VISIBLE);
                }
                progressView.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppUtils.logDebugDetail("ChatAndSMSFragment", "onViewCreated");
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        this.setExitTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        this.setReenterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));

        ArrayList<ConversationSession> conversationList = new ArrayList<>();

        adapter = new ParticipantListAdapter(conversationList, listener);

        recyclerView.setAdapter(adapter);
    }


    /**
     * Called by tab paging, so it repeats the onResume push and wake-up each time the tab becomes
     * visible.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            AppUtils.logDebugDetail("ChatAndSMSFragment", "onResume");

            // Push a copy of the current sessions to the observers.
            if (viewModel != null) {
                ArrayList<ConversationSession> selection = new ArrayList<>(ConversationSession.sessions);
                viewModel.selection.setValue(selection);
            }

            synchronized(lock) {
                lock.notifyAll();
            }
            instance = this;
            if(TabFragment.activeInstance != null) {
                TabFragment.activeInstance.showGroupsTab();
            }
            // Every call assumes the host is a LinphoneActivity with an action bar; any failure is
            // logged and the toolbar is left as it was.
            try {
                ((LinphoneActivity) requireActivity()).getSupportActionBar().setTitle(DirectoryFilter.history.size() > 0 ? R.string.side_bar_history_menu_call_logs : R.string.side_bar_history_menu);
                ((LinphoneActivity) requireActivity()).getSupportActionBar().show();
                ((LinphoneActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                ((LinphoneActivity) requireActivity()).refreshToolbar();
                ((LinphoneActivity) requireActivity()).refreshMenu();
                ((LinphoneActivity) requireActivity()).refreshToolbar();
            }catch(Exception e){
                AppUtils.logDebugDetail("ChatAndSMSFragment", "onResume Error: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void updateBadge(){
        try {
            ArrayList<ConversationSession> sessions = ConversationSession.sessions;
            // When there are no sessions or chat is off, the badge keeps its previous count rather
            // than being reset to zero.
            if ((!sessions.isEmpty()) && (UserSession.isChatEnabled(getContext()))) {
                int count = 0;
                for (ConversationSession session : sessions) {
                    if (session != null) {
                        // Only sessions whose readState is exactly "unread" are counted; null
                        // sessions and null states are skipped.
                        if (session.readState != null && session.readState.equals("unread")) {
                            count++;
                        }
                    }
                }
                TabFragment.setTabBadgeCount(1, count);
            }
        }catch (Exception e){
            AppUtils.logErrorDetail("ChatAndSMSFragment", "Cannot update badge number");
            e.printStackTrace();
        }
    }
}
