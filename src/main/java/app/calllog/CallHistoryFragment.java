/*
 * Shows the call history as one list with four views (all, incoming, outgoing and missed), each
 * backed by its own adapter, and switches the list's adapter when the tab changes. Lifecycle and
 * visibility callbacks ask the CallHistoryItem singleton for history, and CallHistoryObserver
 * instances registered here receive profile and queue data. Static fields hold the load state,
 * selected tab and current instance, so they outlive any one fragment object. updateState feeds
 * refreshStateUI, which switches between the loading, list and empty views. Missed-call
 * notification ids are kept in shared preferences as a serialized map, which is read to set the
 * tab badge and cleared when the history is shown.
 */
package app.calllog;

import app.adapters.CallHistoryAdapter;
import app.adapters.CallHistoryViewHolder;
import app.callcenter.model.CallQueue;
import app.callhistory.CallHistoryItem;
import app.callhistory.ServerContact;
import app.dialer.ViewRefreshable;
import app.logging.AppUtils;
import androidx.lifecycle.ViewModelProvider;
import events.CallEventType;
import app.crypto.keys.StringBuilders;
import viewmodel.TimeClockViewModel;
import repository.AgentRepository;
import app.ui.SelectionDispatcher;
import app.viewmodel.ProfileViewModel;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.objects.ConnectionTag;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;

import java.util.ArrayList;
import java.util.Map;

import navigation.Screen;
import org.linphone.LinphoneActivity;

public class CallHistoryFragment extends Fragment implements ViewRefreshable, ConnectionTag {
    /**
     * Shared by all instances. Only an onCreate that finds 1 moves it to 2 and resets the history,
     * so a later instance skips that step while the value stays 2.
     */
    public static int loadState = 1;
    /**
     * Set in onCreate, onResume and setUserVisibleHint(true), and cleared in onDetach.
     */
    public static CallHistoryFragment visibleInstance;
    /**
     * Last selected tab. selectTab maps 0 to all, 1 to incoming, 2 to outgoing and 3 to missed. It
     * is static so that onCreateView can restore it on a new view.
     */
    public static int tabIndex = 0;
    /**
     * Zeroed whenever the history is shown or reset; loadData overwrites it with the all-calls row
     * count.
     */
    public static int unseenCount = 0;
    /**
     * When true, refreshStateUI keeps the loading view hidden even in the loading states.
     */
    public static boolean loadingHidden = false;
    public FloatingActionButton fab;
    public SwipeRefreshLayout refreshLayout, emptyRefreshLayout;
    public LazyListView listView;
    public View loadingView;
    public TextView tabLabel;
    /**
     * Lets loadData request history at most once per fragment object.
     */
    public boolean needsLoad = true;
    /**
     * Untyped list read by getContactName, which casts each element to CallQueue.
     */
    public ArrayList contactList = new ArrayList();
    public CallHistoryAdapter allAdapter;
    public CallHistoryAdapter incomingAdapter;
    public CallHistoryAdapter outgoingAdapter;
    public CallHistoryAdapter missedAdapter;
    public ProfileViewModel viewModel;
    /**
     * Reset to false each time the history becomes visible.
     */
    public static boolean skipNotification = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setupSpinner();
        visibleInstance = this;

        // updateState also calls refreshStateUI, but no views exist yet, so the null guard there
        // skips the UI and only the static state changes.
        if (loadState == 1) {
            updateState(2);
            resetCallHistory();
        }
        AppUtils.logDebugDetail("CallHistoryFragment", "setViewModel");
        // The adapters must exist before onCreateView, where selectTab attaches one of them to the
        // list.
        allAdapter = new CallHistoryAdapter(new ArrayList<>(), this);
        incomingAdapter = new CallHistoryAdapter(new ArrayList<>(), this);
        outgoingAdapter = new CallHistoryAdapter(new ArrayList<>(), this);
        missedAdapter = new CallHistoryAdapter(new ArrayList<>(), this);
        viewModel = (ProfileViewModel) new ViewModelProvider(this).get(ProfileViewModel.class);
        // This observer is bound to the fragment's lifecycle rather than the view's, so it is
        // registered once per fragment object and not once per view.
        viewModel.profileData.observe(this, new CallHistoryObserver(this, 0));
    }
    // region Lifecycle

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558529, container, false);

        TimeClockViewModel productViewModel = (TimeClockViewModel) new ViewModelProvider(this).get(TimeClockViewModel.class);
        Context context = getContext();
        AgentRepository presence = productViewModel.repository;
        // Starts a queue fetch whose results arrive through the LiveData observed on the next
        // line.
        presence.fetchQueues(context, true);
        // This observer is tied to the view's lifecycle, so it stops once this fragment's view is
        // gone.
        presence.getQueues().observe(getViewLifecycleOwner(), new CallHistoryObserver(this, 1));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(2131362042);
        emptyRefreshLayout = (SwipeRefreshLayout) view.findViewById(2131362057);
        listView = (LazyListView) view.findViewById(2131362043);
        RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);
        listView.setHasFixedSize(true);

        // Fallback cache size, kept when the memory info cannot be read.
        int itemCount = 40;
        try {
            ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            // Truncates to whole gibibytes, and the line after multiplies by ten. For example, 3.8
            // GiB gives 3, so 30 cached rows; under 1 GiB gives a cache of 0.
            long totalMemGB = (long) (memInfo.totalMem / Math.pow(1024, 3));

            // Calculate cache size based on available RAM
            itemCount = (int) totalMemGB * 10;
        } catch (Exception ex) {
            // Any failure here, such as no attached activity, keeps the fallback of 40.
            ex.printStackTrace();
        }
        // Sets how many off-screen row views the list keeps before they go to the recycled pool.
        listView.setItemViewCacheSize(itemCount);

        listView.setFragmentType(0);
        loadingView = view.findViewById(2131362062);
        tabLabel = (TextView) view.findViewById(2131362058);

        // Both the list layout and the empty layout get a pull-to-refresh handler, so a refresh
        // works whether or not there are rows.
        refreshLayout.setOnRefreshListener(new VoicemailCallback(this, 0));
        emptyRefreshLayout.setOnRefreshListener(new VoicemailCallback(this, 1));

        if (listView != null) {
            // Posted to the view's queue, so the task runs after this method returns and the view
            // is attached.
            listView.post(new RefreshRunnable(this, 1));
        }
        listView.setListener(this);
        // Needs listView and tabLabel assigned above. It restores the static tab on every
        // recreated view.
        selectTab(tabIndex);

        fab = (FloatingActionButton) view.findViewById(2131362450);
        // Assumes the host activity is a LinphoneActivity; otherwise the click throws
        // ClassCastException.
        fab.setOnClickListener(v -> ((LinphoneActivity) requireActivity()).changeFragment(Screen.DIALER, null));

        // Tied to the view lifecycle, so the listener is dropped with the view and registered
        // again on the next onCreateView.
        getParentFragmentManager().setFragmentResultListener("contactUpdated", getViewLifecycleOwner(), new com.google.gson.internal.bind.h_2(9, this));
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        if (fab != null)
            fab.setVisibility(View.GONE);
    }

    @Override
    public final void onDetach() {
        // Cleared so that static callers stop reaching a detached fragment.
        visibleInstance = null;
        super.onDetach();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Reads the offset of the top row; the values are not kept
        View topView = listView.getChildAt(0);
        if (topView != null) {
            topView.getTop();
            listView.getPaddingTop();
        }
        if (listView != null) {
            listView.post(new RefreshRunnable(this, 0));
        }
    }


    /**
     * Static, so it can run without a fragment instance. It zeroes the unseen count and then asks
     * the singleton for the history.
     */
    public static void resetCallHistory() {
        AppUtils.logDebugDetail("CallHistoryFragment", "resetCallHistory");
        unseenCount = 0;
        CallHistoryItem.getInstance().requestHistory();
    }

    @Override
    public final void onResume() {
        super.onResume();
        setupSpinner();
        visibleInstance = this;
        AppUtils.logDebugDetail("CallHistoryFragment", "I'm Visible! Detected CallHistory selected.");
        unseenCount = 0;
        // Resets the singleton before the request, the same steps setUserVisibleHint takes when
        // the fragment becomes visible.
        CallHistoryItem.reset();
        CallHistoryItem.getInstance().requestHistory();
        cancelMissedNotifications();

        skipNotification = false;
        updateBadgeCount(getContext());
    }

    /**
     * Adds up the stored notification ids across all numbers and shows the total on tab 2's badge.
     * For example, a map of {"A":[1,2], "B":[7]} gives a badge of 3. With a null context, no
     * stored map, or a total of 0, the badge is left as it was.
     */
    public static void updateBadgeCount(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(context.getString(2131952905), Context.MODE_PRIVATE);
        int notificationIdCount = 0;
        String serializedNotificationMap = prefs.getString("missed_call_notifications", null);

        if (serializedNotificationMap != null) {
            AppUtils.logDebugDetail("Serialized notification map", serializedNotificationMap);

            Map<String, ArrayList<Integer>> notificationMap = AppPrefsUtils.parseNotificationMap(serializedNotificationMap);

            if (notificationMap != null) {
                for (String buddyNumber : notificationMap.keySet()) {
                    // A number whose id list is null adds nothing to the total.
                    if (notificationMap.get(buddyNumber) != null) {
                        notificationIdCount += notificationMap.get(buddyNumber).size();
                    }
                }
            }

            if (notificationIdCount > 0) {
                // Badge errors are logged and not rethrown.
                try {
                    TabFragment.setTabBadgeCount(2, notificationIdCount);
                } catch (Exception ex) {
                    AppUtils.logErrorDetail("CallHistoryFragment", ex.getMessage());
                }
            }
        }
    }

    /**
     * Cuts the address at the first '@' and returns the description of the first CallQueue whose
     * name equals the rest; if none matches, returns the cut address. For example, "204@host" with
     * a queue named "204" returns that queue's description. Null or empty input returns "". With a
     * null or empty contactList the address comes back uncut, because the cutting happens inside
     * the list check.
     */
    public final String getContactName(String fromAddress) {
        if (fromAddress == null || fromAddress.equals("")) return "";
        if (this.contactList != null && !this.contactList.isEmpty()) {
            if (fromAddress.contains("@")) {
                fromAddress = fromAddress.substring(0, fromAddress.indexOf("@"));
            }

            for (Object obj : this.contactList) {
                CallQueue callQ = (CallQueue) obj;
                // A queue without a description is skipped even when its name matches.
                if (callQ != null && callQ.description != null && callQ.name.equals(fromAddress)) {
                    return callQ.description;
                }
            }
        }
        return fromAddress;
    }

    // region DataRelated
    @Override
    public final void loadData() {
        AppUtils.logDebugDetail("CallHistoryFragment", "loadData called, timesUpdated: " + 0);
        unseenCount = (allAdapter != null ? allAdapter.getItemCount() : 0);
        if (needsLoad && CallHistoryItem.isWithinTwoYears()) {
            if (listView != null) {
                listView.post(new RefreshRunnable(this, 2));
            }
            // Cleared so that later loadData calls do not request the history again.
            needsLoad = false;
            CallHistoryItem.getInstance().requestHistory();
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            setupSpinner();
            visibleInstance = this;
            AppUtils.logDebugDetail("CallHistoryFragment", "I'm Visible! Detected CallHistory selected.");
            unseenCount = 0;
            CallHistoryItem.reset();
            CallHistoryItem.getInstance().requestHistory();
            cancelMissedNotifications();
            skipNotification = false;
        }
    }

    /**
     * Cancels each notification using the hashCode of its number as the notification id, then
     * clears both the badge and the stored map. The notification ids must have been posted with
     * that same hashCode. If parsing returns null, no notification is cancelled.
     */
    public final void cancelMissedNotifications() {
        if (getActivity() != null) {
            SharedPreferences prefs = getActivity().getSharedPreferences(getString(2131952905), Context.MODE_PRIVATE);
            String serializedNotificationMap = prefs.getString("missed_call_notifications", null);

            if (serializedNotificationMap != null) {
                AppUtils.logDebugDetail("Serialized notification map", serializedNotificationMap);

                Map<String, ArrayList<Integer>> notificationMap = AppPrefsUtils.parseNotificationMap(serializedNotificationMap);
                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationMap != null) {
                    for (String buddyNumber : notificationMap.keySet()) {
                        int hashCode = buddyNumber.hashCode();
                        notificationManager.cancel(hashCode);
                    }
                }

                // The badge is cleared only when a stored map existed.
                TabFragment.setTabBadgeCount(2, 0);
                // Putting null removes the key, so later reads get the null default and find
                // nothing to cancel or count.
                prefs.edit().putString("missed_call_notifications", null).apply();
            }
        }
    }

    /**
     * For every all-calls row whose number equals the contact's cell, home, work or extension
     * number, sets the row's contact and its name to the contact's formatted name. Only allAdapter
     * is updated; the incoming, outgoing and missed adapters keep their items.
     */
    public final void addContactToCallHistory(ServerContact contact) {
        // Work on a copy of the call history list
        ArrayList<CallHistoryItem> items = new ArrayList<>(this.allAdapter.getCurrentList());

        for (int i = 0; i < items.size(); i++) {
            CallHistoryItem callHistoryItem = items.get(i);
            if (callHistoryItem == null) continue;

            // Check if contact matches any of the phone numbers
            if ((contact.getCellNumber() != null && contact.getCellNumber().equals(callHistoryItem.number)) ||
                    (contact.getHomeNumber() != null && contact.getHomeNumber().equals(callHistoryItem.number)) ||
                    (contact.getWorkNumber() != null && contact.getWorkNumber().equals(callHistoryItem.number)) ||
                    (contact.getExtension() != null && contact.getExtension().equals(callHistoryItem.number))) {

                // Update the call history item with contact details
                callHistoryItem.name = contact.getFormattedName(getContext());
                callHistoryItem.contact = contact;

                // The copy is shallow, so these are the same objects the adapter holds and their
                // fields are already changed before the list is submitted.
                items.set(i, callHistoryItem);
                AppUtils.logDebugDetail("CallHistoryFragment", "addContactToCallHistory: CallHistory added: " + callHistoryItem.name + "in position: " + i);
            }
        }
        this.allAdapter.submitList(items);
        if (listView != null)
            listView.stopLoading();
    }

    // region UI
    public final void selectTab(int newIndex) {
        tabIndex = newIndex;
        switch (tabIndex) {
            case 0:
                listView.setAdapter(allAdapter);
                tabLabel.setText(2131952441);
                break;
            case 1:
                listView.setAdapter(incomingAdapter);
                tabLabel.setText(2131952443);
                break;
            case 2:
                listView.setAdapter(outgoingAdapter);
                tabLabel.setText(2131952442);
                break;
            case 3:
                listView.setAdapter(missedAdapter);
                tabLabel.setText(2131952444);
                break;
            default:
                break;
        }
    }

    public final void setupSpinner() {
        TabFragment tab = TabFragment.activeInstance;
        // No tab fragment being active is allowed; the SMS tab step is then skipped.
        if (tab != null) {
            tab.showSmsTab();
        }

        CustomSpinner spinner;
        // requireActivity throws when no activity is attached; the catch then returns before the
        // spinner is touched.
        try {
            spinner = requireActivity().findViewById(2131362952);
            ((LinphoneActivity) requireActivity()).refreshToolbar();
            ((LinphoneActivity) requireActivity()).refreshMenu();
        } catch (Exception ex) {
            return;
        }

        if (spinner != null) {
            spinner.setListener(new SelectionDispatcher(2, this));

            // Only a nonzero saved tab is pushed to the spinner.
            if (tabIndex != 0) {
                spinner.setSelection(tabIndex);
            }
        }

        ((LinphoneActivity) requireActivity()).refreshMenu();
    }

    /**
     * Rebinds the rows of the current tab's adapter. For items in the current domain, it first
     * looks up each row's contact again through ContactUtility. findViewHolderForAdapterPosition
     * returns null for rows that are not laid out, so only those on screen are rebound, although
     * the loop visits every position.
     */
    public final void updateVisibleItems() {
        int itemCount = 0;

        switch (tabIndex) {
            case 0:
                itemCount = allAdapter != null ? allAdapter.getItemCount() : 0;
                break;
            case 1:
                itemCount = incomingAdapter != null ? incomingAdapter.getItemCount() : 0;
                break;
            case 2:
                itemCount = outgoingAdapter != null ? outgoingAdapter.getItemCount() : 0;
                break;
            case 3:
                itemCount = missedAdapter != null ? missedAdapter.getItemCount() : 0;
                break;
        }
        for (int i = 0; i < itemCount; i++) {
            try {
                CallHistoryViewHolder holder = (CallHistoryViewHolder) listView.findViewHolderForAdapterPosition(i);
                if (holder != null && holder.binding != null) {
                    CallHistoryItem item = holder.binding.callItem;
                    // Items outside the current domain keep their existing contact.
                    if (getContext() != null && item.isCurrentDomain(getContext())) {
                        item.contact = ContactUtility.findContact(item.number);
                    }
                    holder.bind(item);
                }
            } catch (Exception ex) {
                // Errors are caught per row, so one failing row does not stop the rest.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Setting the state it already has does nothing, so refreshStateUI runs only on a real change.
     */
    public final void updateState(int tempState) {
        AppUtils.logDebugDetail("CallHistoryFragment", "UpdateState: " + StringBuilders.stateName(tempState));
        if (loadState != tempState) {
            loadState = tempState;
            refreshStateUI();
        }
    }

    /**
     * Does nothing until listView, emptyRefreshLayout and loadingView exist. The case is the value
     * CallEventType.ordinal gives for loadState. Cases 0 and 1 hide the list and both refresh
     * layouts and show the loading view unless loadingHidden is set. Case 2 shows the list if the
     * current tab's adapter has rows and the empty layout if not. Any other value leaves the views
     * unchanged.
     */
    public final void refreshStateUI() {
        if (listView != null && emptyRefreshLayout != null && loadingView != null) {
            CallHistoryAdapter adapter;
            switch (CallEventType.ordinal(loadState)) {
                case 0:
                case 1:
                    refreshLayout.setVisibility(View.GONE);
                    emptyRefreshLayout.setVisibility(View.GONE);

                    listView.setVisibility(View.GONE);
                    if (!loadingHidden)
                        loadingView.setVisibility(View.VISIBLE);
                    AppUtils.logDebugDetail("CallHistoryFragment", "refreshStateUI: Setting loading view");
                    break;
                case 2:
                    loadingView.setVisibility(View.GONE);

                    // A tab index outside 1 to 3 falls back to the all-calls adapter.
                    switch (tabIndex) {
                        case 0:
                        default:
                            adapter = allAdapter;
                            break;
                        case 1:
                            adapter = incomingAdapter;
                            break;
                        case 2:
                            adapter = outgoingAdapter;
                            break;
                        case 3:
                            adapter = missedAdapter;
                            break;
                    }

                    if (adapter.getItemCount() > 0) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.VISIBLE);
                        emptyRefreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        emptyRefreshLayout.setVisibility(View.VISIBLE);
                        AppUtils.logDebugDetail("CallHistoryFragment", "refreshStateUI: Setting empty view");
                    }
                    break;

            }
        }
    }
}
