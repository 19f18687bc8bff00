package com.lanralin.snapmobileandroid.contactCenter.fragments;

import app.callcenter.model.CallQueue;
import app.callcenter.model.HuntGroupEntry;
import app.callhistory.Contact;
import app.contactcenter.QueueCountObserver;
import app.contactcenter.QueueMenuProvider;
import app.presence.QueueAgentsHelper;
import queue.QueueTabsAdapter;

import pager.PageChangeCallback;

import tabs.TabEvent;
import tabs.TabSelectedCallback;

import androidx.lifecycle.ViewModelProvider;

import viewmodel.CombinedViewModel;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.I_2;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import state.LiveDataHolder;

import java.util.List;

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
    public CombinedViewModel viewModel;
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

        viewModel = (CombinedViewModel) new ViewModelProvider(requireActivity()).get(CombinedViewModel.class);
        ((QueueAgentsHelper) viewModel.settingsManager.helper).loadAgents(requireContext(), queue.name, true);

        // Setup the agent count observers
        ((I_2) ((QueueAgentsHelper) viewModel.settingsManager.helper).target).e(this, new QueueCountObserver(this, 0));
        ((I_2) ((LiveDataHolder) viewModel.settingsManager.stateHolder).liveData).e(this, new QueueCountObserver(this, 1));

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
        viewPager.setAdapter(new QueueTabsAdapter(getChildFragmentManager(), getLifecycle(), queue, 0));
        // Swiping is turned off, so pages change only when a tab is selected.
        viewPager.setUserInputEnabled(false);

        // Register a page change callback
        PageChangeCallback pageListener = new PageChangeCallback(3, this);
        ((List) viewPager.e.b).add(pageListener);
        // Pager state is not saved; the adapter is set up fresh each time the view is created.
        viewPager.setSaveEnabled(false);

        // Add the tabs
        TabEvent agentsTab = tabLayout.i();
        agentsTab.setText(getString(R.string.call_center_tabs_calls_filter_agents));
        tabLayout.b(agentsTab);

        TabEvent callersTab = tabLayout.i();
        callersTab.setText(getString(R.string.call_center_tabs_queue_callers));
        tabLayout.b(callersTab);

        TabEvent dispositionTab = tabLayout.i();
        dispositionTab.setText(getString(R.string.call_center_tabs_queue_dispositions));
        tabLayout.b(dispositionTab);

        // Setup a tab selection callback
        tabLayout.a(new TabSelectedCallback(2, this));

        return view;
    }

    /**
    * Update the title of the tab at the given index
    */
    public static void updateTabTitle(QueueDetailsFragment fragment, int tabIndex, String text) {
        // This is where tab title updates get handled
        try {
            // h is called twice; the catch also covers a tab that has gone away between the check
            // and the call.
            if (fragment.tabLayout != null && fragment.tabLayout.h(tabIndex) != null) {
                fragment.tabLayout.h(tabIndex).setText(text);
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
