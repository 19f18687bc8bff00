/*
 * Shows the user's call queues in a swipe-refreshable list and switches between content, empty and
 * error panels. onCreate subscribes a type 0 ObserverDispatcher to the queue LiveData of the
 * activity-scoped DataViewModel. That observer stores each delivered list in queues and calls
 * updateViews, which hands the list to the QueueAdapter. Every resume and every swipe asks the
 * data manager to fetch queues again, so all results arrive through that same path. The static
 * queryState, shared by all instances, decides whether an empty result shows as empty or as an
 * error.
 */
package app.contactcenter;

import app.queue.listeners.QueueActions;

import app.dialer.ViewRefreshable;

import androidx.core.content.ContextCompat;

import androidx.lifecycle.ViewModelProvider;



import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.chat.tasks.ChatTaskRunner;
import app.domain.DomainManager;
import app.logging.AppUtils;
import app.queue.QueueAdapter;
import app.viewmodel.ContactListViewModel;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ViewModelFactory;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;

import java.util.ArrayList;

import org.linphone.LinphoneActivity;

import viewmodel.DataViewModel;

public class MyQueuesFragment extends Fragment implements ViewRefreshable, SwipeRefreshLayout.OnRefreshListener, QueueActions {

    /**
     * 1 means no empty result has been shown since the last reset, 2 that the empty panel was
     * shown, and 3 that the error panel was shown; updateViews advances it and onDestroy puts it
     * back to 1.
     */
    public static int queryState = 1;
    public QueueAdapter adapter;
    public DataViewModel viewModel;
    public ArrayList queues;

    public LazyListView listView;
    public RelativeLayout contentLayout, errorLayout, emptyLayout;
    public SwipeRefreshLayout swipeRefresh;

    public MyQueuesFragment() {
        queues = new ArrayList<>();
    }

    @Override
    public final void loadData() {
        viewModel.dataManager.fetchQueues(requireContext(), true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = (DataViewModel) new ViewModelProvider(requireActivity()).get(DataViewModel.class);
        // The fragment itself is the lifecycle owner, so deliveries stop once it is destroyed; the
        // dispatcher casts its target back to this class.
        viewModel.dataManager.getQueues().observe(this, new ObserverDispatcher(0, this));
        adapter = new QueueAdapter(this, viewModel, UserSession.getUiConfigBoolean(this.getContext(), "MOBILE_ANDROID_CALL_QUEUE_GRANULAR_LOGIN", false));
        Log.d("UpcomingVideoMeetingsFragment", "MyQueuesFragment onCreate: triggering contact lookup");
        if (getActivity() != null) {
            // The cast assumes the host activity is a LinphoneActivity; any other host would throw
            // here.
            LinphoneActivity activity = (LinphoneActivity) getActivity();

            AppUtils.logDebugDetail("LinphoneActivity", "Fetching all server and phone contacts because app started on call center tab");
            ServerContact contactList = ServerContact.getInstance();
            DomainManager.getInstance();
            contactList.fetchServerContacts(activity, DomainManager.residential);
            int permission = ContextCompat.checkSelfPermission(activity, "android.permission.READ_CONTACTS");
            // Phone contacts are loaded on the background executor only when the permission check
            // returns 0; server contacts were requested above either way.
            if (permission == 0) {
                ContactListViewModel contactListViewModel = (ContactListViewModel) (new ViewModelProvider(activity, new ViewModelFactory(activity.getApplication()))).get(ContactListViewModel.class);
                AppUtils.logDebugDetail("LinphoneActivity", "before ContactUtility.fetchPhoneContacts");
                ContactUtility.executor.submit(new ChatTaskRunner(activity, contactListViewModel, 15));
                AppUtils.logDebugDetail("LinphoneActivity", "after ContactUtility.fetchPhoneContacts");
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_queues, container, false);
        listView = (LazyListView) rootView.findViewById(R.id.list);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.errorLayout);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.contentLayout);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emptyLayout);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        getContext();
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        listView.setHasFixedSize(true);
        listView.setListener(this);
        RecyclerView recyclerView = listView;
        byte factor = 10;
        int cacheSize;
        // Cache ten item views per gigabyte of device memory
        try {
            ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Integer division floors the size: 4 GiB of total memory gives 4 and a cache of 40,
            // while 3.8 GiB gives 3 and a cache of 30; any failure reading memory info falls back
            // to 40.
            long gb = memoryInfo.totalMem / (long) Math.pow(1024, 3);
            cacheSize = factor * (int) gb;
        } catch (Exception e) {
            e.printStackTrace();
            cacheSize = 40;
        }
        recyclerView.setItemViewCacheSize(cacheSize);
        listView.setFragmentType(2);
        listView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        MyQueuesFragment.queryState = 1;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The fetch is only started here, so updateViews first reflects whatever queues already
        // holds and runs again when the observer delivers the result.
        loadData();
        updateViews();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public final void onRefresh() {
        if (listView != null) {
            // Posted through the list so the spinner is set on the main thread's next pass;
            // updateViews turns it off when the fetched result is delivered.
            listView.post(() -> swipeRefresh.setRefreshing(true));
        }
        // Passes false where loadData passes true, so a swipe and a resume fetch with different
        // settings.
        viewModel.dataManager.fetchQueues(requireContext(), false);
    }

    /**
     * Picks one of three panels from queues and queryState, and every branch stops the spinner and
     * the list's loading. Each view is null-checked because the observer can deliver before
     * onCreateView has set them.
     */
    public final void updateViews() {
        if (queues.size() > 0) {
            if (errorLayout != null)
                errorLayout.setVisibility(View.GONE);
            if (contentLayout != null)
                contentLayout.setVisibility(View.VISIBLE);
            if (emptyLayout != null)
                emptyLayout.setVisibility(View.GONE);
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            if (listView != null) {
                listView.notifyAppear();
                listView.stopLoading();
            }
            if (adapter != null) {
                adapter.submitList(queues);
            }
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
        } else if (MyQueuesFragment.queryState == 1) {
            // Reached with an empty list. The first empty result after a reset shows the empty
            // panel and moves queryState to 2. The next empty result, for example from a second
            // resume, shows the error panel instead and moves the state to 3.
            if (errorLayout != null)
                errorLayout.setVisibility(View.GONE);
            if (contentLayout != null)
                contentLayout.setVisibility(View.GONE);
            if (emptyLayout != null)
                emptyLayout.setVisibility(View.VISIBLE);
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            if (listView != null) {
                listView.notifyAppear();
                listView.stopLoading();
            }
            MyQueuesFragment.queryState = 2;
        } else {
            if (errorLayout != null)
                errorLayout.setVisibility(View.VISIBLE);
            if (contentLayout != null)
                contentLayout.setVisibility(View.GONE);
            if (emptyLayout != null)
                emptyLayout.setVisibility(View.GONE);
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(false);
            if (listView != null) {
                listView.notifyAppear();
                listView.stopLoading();
            }
            // Stays at 3 until onDestroy resets it, so later empty results keep showing the error
            // panel; a non-empty result shows content without changing the state.
            MyQueuesFragment.queryState = 3;
        }
    }

}
