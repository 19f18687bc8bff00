package com.lanralin.snapmobileandroid.contactCenter.fragments;

import app.callcenter.model.CallQueue;
import app.callcenter.model.HuntGroupEntry;
import app.callhistory.Contact;
import app.contactcenter.QueueCountObserver;
import app.contactcenter.QueueMenuProvider;
import app.queue.TabFragmentAdapter;

import pager.PageChangeCallback;

import tabs.TabSelectedCallback;

import androidx.lifecycle.ViewModelProvider;

import viewmodel.TimeClockViewModel;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import j1.CallerWaitingHolder;

import org.linphone.LinphoneActivity;

/**
 * Shows a queue's detail with three tabs: agents, callers and dispositions.
 */
public class QueueDetailsFragment extends Fragment {

    // UI Elements
    public TabLayout tabLayout;
    public ViewPager2 viewPager;

    // Queue specific items
    public CallQueue queue;

    // Models
    public TimeClockViewModel viewModel;
    public static QueueDetailsFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read the queue passed in the arguments
        if (getArguments() != null) {
            Bundle args = getArguments();

            if (args != null) {
                // The key here is "my_queue", unlike the "queue" key that QueueAgentsFragment
                // reads.
                queue = (CallQueue) args.getSerializable("my_queue");
            }
        }

        viewModel = (TimeClockViewModel) new ViewModelProvider(requireActivity()).get(TimeClockViewModel.class);
        viewModel.repository.agentsHelper.loadAgents(requireContext(), queue.name, true);

        // Setup the agent count observers
        ((MutableLiveData) viewModel.repository.agentsHelper.numOfAgentsLiveData).observe(this, new QueueCountObserver(this, 0));
        CallerWaitingHolder.getInstance().waitingCount.observe(this, new QueueCountObserver(this, 1));

        // Static reference to the latest created instance; it is never cleared in this class.
        instance = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue_detail, container, false);

        refreshToolbar();

        // Setup the tabview and tab selection
        tabLayout = view.findViewById(R.id.contact_details_tabs);
        viewPager = view.findViewById(R.id.contact_details_pager);
        // A limit of 3 keeps the pages alive while switching tabs, so their lists are not rebuilt.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new TabFragmentAdapter(getChildFragmentManager(), getLifecycle(), queue, 0));
        // Swiping is turned off, so pages change only when a tab is selected.
        viewPager.setUserInputEnabled(false);

        // Register a page change callback
        PageChangeCallback pageListener = new PageChangeCallback(3, this);
        viewPager.registerOnPageChangeCallback(pageListener);
        // Pager state is not saved; the adapter is set up fresh each time the view is created.
        viewPager.setSaveEnabled(false);

        // Add the tabs, in the order of the pager's pages: callers, agents, statistics
        TabLayout.Tab callersTab = tabLayout.newTab();
        callersTab.setText(getString(R.string.call_center_tabs_queue_callers));
        tabLayout.addTab(callersTab);

        TabLayout.Tab agentsTab = tabLayout.newTab();
        agentsTab.setText(getString(R.string.call_center_tabs_calls_filter_agents));
        tabLayout.addTab(agentsTab);

        TabLayout.Tab dispositionTab = tabLayout.newTab();
        dispositionTab.setText(getString(R.string.call_center_tabs_queue_dispositions));
        tabLayout.addTab(dispositionTab);

        // Setup a tab selection callback
        tabLayout.addOnTabSelectedListener(new TabSelectedCallback(2, this));

        return view;
    }

    /**
    * Update the title of the tab at the given index
    */
    public static void updateTabTitle(QueueDetailsFragment fragment, int tabIndex, String text) {
        // This is where tab title updates get handled
        try {
            // getTabAt is called twice; the catch also covers a tab that has gone away between the check
            // and the call.
            if (fragment.tabLayout != null && fragment.tabLayout.getTabAt(tabIndex) != null) {
                fragment.tabLayout.getTabAt(tabIndex).setText(text);
            }
        }
        catch(Exception e){
            Log.d("ContactCenterFragment", "refreshTabTitle: Not able to update tab title, NPE thrown.");
        }
    }

    public static boolean isQueueAvailable(QueueDetailsFragment _this) {
        HuntGroupEntry agent = _this.queue.agent;

        // Determine the entry availability status
        boolean entryStatusAvailable = agent.stat.equalsIgnoreCase("available");

        // Look up the contact of the entry device
        String entryDevice = agent.device;
        Contact contact = ContactUtility.findContact(entryDevice);
        // An empty alias is used when there is no contact or no alias, so only an explicit
        // "inactive" alias blocks availability.
        String entryFrom = contact != null && contact.alias != null ? contact.alias : "";

        // Available when the status or an immediate entry option allows it and the contact is not inactive
        return (entryStatusAvailable || agent.entryOption.equalsIgnoreCase("immediate")) && !entryFrom.equalsIgnoreCase("inactive");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // requireActivity throws if the fragment is no longer attached when onDestroy runs.
        LinphoneActivity activity = ((LinphoneActivity)requireActivity());
        activity.refreshToolbar();
        activity.refreshMenu();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(TabFragment.menu != null) {
            // The same provider instance is needed to remove it; a newly made one would not match
            // the one that was added.
            if (menuProvider == null) {
                menuProvider = new QueueMenuProvider(this, 0);
            }
            requireActivity().removeMenuProvider(menuProvider);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        refreshToolbar();
        if (menuProvider == null) {
            menuProvider = new QueueMenuProvider(this, 0);
        }
        // Tied to the view lifecycle, so the provider is also removed when the view is destroyed.
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner());
        super.onResume();
    }

    /**
     * Refreshes the header toolbar and sets its title
     */
    public void refreshToolbar() {
        ((LinphoneActivity)requireActivity()).setToolbarTitle(queue.name);
        ((LinphoneActivity)requireActivity()).refreshToolbar();
        ((LinphoneActivity)requireActivity()).refreshMenu();
    }

    public QueueMenuProvider menuProvider;
}
