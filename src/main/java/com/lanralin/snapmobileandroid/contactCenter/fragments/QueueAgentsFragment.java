/*
 * Shows the agents of one call queue in a swipe-to-refresh list, with a separate view for the
 * empty case. Agent data comes from the activity-scoped TimeClockViewModel. loadData and onRefresh
 * ask its agentsHelper to load agents for queue.name, and the helper's LiveData is observed for
 * the fragment's lifecycle. updateVisibility switches between the list and the error view,
 * depending on whether agents holds any items. The static emptyState records whether an empty
 * result has been seen before and is shared by every instance.
 */
package com.lanralin.snapmobileandroid.contactCenter.fragments;

import viewmodel.TimeClockViewModel;

import androidx.lifecycle.ViewModelProvider;

import app.callcenter.model.CallQueue;
import app.contactcenter.ObserverDispatcher;
import app.queue.QueueFragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;

import app.dialer.ViewRefreshable;

import java.util.ArrayList;

public class QueueAgentsFragment extends Fragment implements ViewRefreshable, SwipeRefreshLayout.OnRefreshListener {

    public TimeClockViewModel viewModel;
    public SharedPreferences preferences;

    // Queue specific parameters
    public CallQueue queue;
    /**
     * updateVisibility shows the list only when this holds at least one item; null counts as
     * empty.
     */
    public ArrayList agents;

    public LazyListView listView;
    public QueueFragment adapter;
    public RelativeLayout loadingView;
    public RelativeLayout listContainer;
    public RelativeLayout errorView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * 1 means no empty result seen yet, 2 the first empty result, and 3 a later one. It is static,
     * so it outlives the view and survives until onDestroy resets it.
     */
    public static int emptyState = 1;

    /**
     * Passing true to loadAgents, unlike the false used in onRefresh.
     */
    @Override
    public void loadData() {
        viewModel.repository.agentsHelper.loadAgents(requireContext(), queue.name, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mode 0 is Context.MODE_PRIVATE.
        preferences = getActivity().getSharedPreferences(getString(R.string.preference_file_key), 0);

        // Read the queue passed in the arguments
        if (getArguments() != null) {
            Bundle args = getArguments();

            if (args != null) {
                // A queue must be supplied, because loadData and onRefresh read queue.name.
                queue = (CallQueue) args.getSerializable("queue");
            }
        }

        // Setup viewmodel for loading of data
        viewModel = (TimeClockViewModel) new ViewModelProvider(requireActivity()).get(TimeClockViewModel.class);

        ((MutableLiveData) viewModel.repository.agentsHelper.agentsLiveData).observe(this, new ObserverDispatcher(1, this));

        // Create the list adapter
        adapter = new QueueFragment(QueueFragment.diffCallback);
        // Hands the adapter a reference back to this fragment.
        adapter.listener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue_agents, container, false);

        listView = view.findViewById(R.id.call_queues_list);
        loadingView = view.findViewById(R.id.loading_view);
        listContainer = view.findViewById(R.id.no_results_found_vm);
        errorView = view.findViewById(R.id.error_view);
        refreshLayout = view.findViewById(R.id.refresh_layout);

        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list's size is treated as fixed, so content changes do not trigger a full re-layout
        // of the list.
        listView.setHasFixedSize(true);
        listView.setListener(this);
        // The number of cached item views depends on device memory; see getCacheSize.
        listView.setItemViewCacheSize(getCacheSize());

        listView.setFragmentType(3);

        listView.setAdapter(adapter);

        // Pull-to-refresh calls onRefresh below.
        refreshLayout.setOnRefreshListener(this);

        return view;
    }

    // Ten cached views per GB of total memory, 40 if the memory can't be read
    private int getCacheSize() {
        int chacheSize = 40;
        try {
            ActivityManager actManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            actManager.getMemoryInfo(memInfo);
            long totalMemory = memInfo.totalMem;
            // Converts bytes to GiB as a double. Example: 3.7 GiB truncates to 3 and gives 30
            // views, and under 1 GiB gives 0.
            double availSize = totalMemory / Math.pow(1024, 3);
            chacheSize = ((int) availSize) * 10;
        }catch (Exception e){
            // On any failure the default of 40 is kept.
            e.printStackTrace();
        }
        return chacheSize;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Resets the shared state, so the next instance treats its first empty result as the
        // first.
        emptyState = 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Starts a fresh load, then updates the views with the agents already held, before the new
        // data arrives.
        loadData();

        updateVisibility();
    }

    @Override
    public void onRefresh(){
        if(listView != null) {
            // Posted to the list view's queue, so the spinner turns on after the current layout
            // pass.
            listView.post(() -> refreshLayout.setRefreshing(true));
        }

        viewModel.repository.agentsHelper.loadAgents(requireContext(), queue.name, false);
    }

    public void updateVisibility() {
        // Shows the list and hands the agents to the adapter. The refresh spinner is cleared both
        // before and after submitList.
        if (agents != null && agents.size() > 0) {
            if(loadingView != null) loadingView.setVisibility(View.GONE);
            if(listContainer != null) listContainer.setVisibility(View.VISIBLE);
            if(errorView != null) errorView.setVisibility(View.GONE);
            if(refreshLayout != null) refreshLayout.setRefreshing(false);

            if(listView != null) {
                listView.notifyAppear();
                listView.stopLoading();
            }

            if(adapter != null) adapter.submitList(agents);
            if(refreshLayout != null) refreshLayout.setRefreshing(false);
        } else if (emptyState == 1) {
            // First empty result
            if(loadingView != null) loadingView.setVisibility(View.GONE);
            if(listContainer != null) listContainer.setVisibility(View.GONE);
            if(errorView != null) errorView.setVisibility(View.VISIBLE);
            if(refreshLayout != null) refreshLayout.setRefreshing(false);

            if(listView != null) {
                listView.notifyAppear();
                listView.stopLoading();
            }

            emptyState = 2;
        } else {
            // Later empty results
            if(loadingView != null) loadingView.setVisibility(View.GONE);
            if(listContainer != null) listContainer.setVisibility(View.GONE);
            if(errorView != null) errorView.setVisibility(View.VISIBLE);
            if(refreshLayout != null) refreshLayout.setRefreshing(false);

            if(listView != null) {
                listView.notifyAppear();
                listView.stopLoading();
            }

            emptyState = 3;
        }
    }
}
