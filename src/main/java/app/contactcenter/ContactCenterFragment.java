/*
 * Hosts the contact-center screen: a two-tab queue pager, a floating button, and a bottom sheet of
 * agent statuses opened from the activity's status chip. onCreate takes the activity-scoped
 * TimeClockViewModel, starts fetching queues, agent info and daily stats, and registers three
 * ContactCenterObserver instances. These observers feed availability, status text and the queue
 * list back into this fragment's fields and chip. onCreateView builds the pager, tabs and sheet,
 * and wires each sheet option to an ActionClickListener or to a custom-status click. The change*
 * methods and updateSessionStats handle pushed node updates, and isKnownStatus, backed by the
 * shared UserSession.queueStatuses list, gates the status text sent to the chip or the token.
 */
package app.contactcenter;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import androidx.lifecycle.ViewModelProvider;

import app.activity.listeners.CallManager;
import app.logging.AppUtils;
import app.util.CallIdMapper;
import pager.PageChangeCallback;
import app.queue.QueuePagerAdapter;
import app.callhistory.UserSession;
import viewmodel.TimeClockViewModel;

import tabs.TabSelectedCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.linphone.LinphoneActivity;

public class ContactCenterFragment extends Fragment {
    public static ContactCenterFragment instance;
    public FloatingActionButton fab;
    public BottomSheetDialog dialog;
    public NestedScrollView sheetContent;
    /**
     * Last availability pushed by the availability observer. It is read when the sheet is built
     * and when an empty status message needs an online or offline text.
     */
    public boolean online;
    public TimeClockViewModel viewModel;
    /**
     * Portal status captured in onViewCreated and held until the availability observer consumes it
     * and sets it back to null.
     */
    public String pendingStatusMessage = null;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * True while the latest session count was above zero. This lets updateSessionStats refresh
     * daily stats once when the count falls to zero.
     */
    public boolean sessionsActive = false;
    /**
     * True between onResume and onPause. The queue-list observer shows the chip only while this is
     * set.
     */
    public boolean resumed = false;
    /**
     * Number of upcoming node updates that changeQueueStatus skips; each skipped update lowers it
     * by one.
     */
    public int ignoreUpdates = 0;

    /**
     * Creates the fragment on the first call and returns that same object on later calls.
     */
    public static ContactCenterFragment getInstance() {
        if (instance == null) {
            instance = new ContactCenterFragment();
        }
        return instance;
    }

    /**
     * Writes the text only when isKnownStatus accepts it, so unrecognised text leaves both the
     * chip and UserSession.instance.message unchanged. If the chip row is absent from the activity
     * layout, nothing happens.
     */
    public static void setStatusChipText(ContactCenterFragment fragment, String status) {
        if (fragment.isKnownStatus(status)) {
            LinearLayout chipRoot = (LinearLayout) ((LinphoneActivity) fragment.requireActivity()).findViewById(R.id.chiproot);
            if (chipRoot != null) {
                TextView chipStatus = (TextView) chipRoot.findViewById(R.id.chipstatus);
                chipStatus.setText(CallIdMapper.capitalize(status));
                // setPadding takes pixels, not dp.
                chipStatus.setPadding(8, 2, 8, 2);
                UserSession.instance.message = status;
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Scoping the provider to the activity makes this fragment share one view model, with its
        // queue and status data, with other fragments of the same activity.
        TimeClockViewModel timeClockViewModel = (TimeClockViewModel) new ViewModelProvider(requireActivity()).get(TimeClockViewModel.class);
        this.viewModel = timeClockViewModel;
        timeClockViewModel.repository.fetchQueues(requireContext(), true);
        this.viewModel.fetchAgentInfo(requireContext());
        this.viewModel.stats.fetchDailyStats(requireContext());
        ((LiveData) this.viewModel.repository.queueRepository.availabilityLiveData).observe(this, new ContactCenterObserver(this, 0));
        ((LiveData) this.viewModel.repository.queueRepository.statusLiveData).observe(this, new ContactCenterObserver(this, 1));
        // The three observers handle availability (0), status message (1) and queue list (2). They
        // are tied to this fragment's lifecycle, so they receive values only once it is started,
        // which comes after onCreateView has built its views.
        this.viewModel.repository.getQueues().observe(this, new ContactCenterObserver(this, 2));
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.fragment_contact_center, viewGroup, false);
        this.tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        this.viewPager = (ViewPager2) rootView.findViewById(R.id.view_pager);
        LinearLayout chipRoot = (LinearLayout) ((LinphoneActivity) requireActivity()).findViewById(R.id.chiproot);
        // With two offscreen pages and swiping disabled, both tab pages stay built and change only
        // through tab selection.
        this.viewPager.setOffscreenPageLimit(2);
        this.viewPager.setAdapter(new QueuePagerAdapter(getChildFragmentManager(), getLifecycle()));
        this.viewPager.setUserInputEnabled(false);
        this.viewPager.registerOnPageChangeCallback(new PageChangeCallback(2, this));
        // With state saving off, the pager does not restore its page on recreation.
        this.viewPager.setSaveEnabled(false);
        TabLayout tabLayout = this.tabLayout;
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(requireContext(), R.color.purple_color));
        TabLayout.Tab queuesTab = tabLayout.newTab();
        queuesTab.setText(getString(R.string.my_queues));
        tabLayout.addTab(queuesTab);
        TabLayout.Tab detailsTab = tabLayout.newTab();
        detailsTab.setText(getString(R.string.details));
        tabLayout.addTab(detailsTab);
        tabLayout.addOnTabSelectedListener(new TabSelectedCallback(1, this));
        FloatingActionButton floatingActionButton = (FloatingActionButton) rootView.findViewById(R.id.contact_center_fab);
        this.fab = floatingActionButton;
        // The floating button runs action 0.
        floatingActionButton.setOnClickListener(new ActionClickListener(this, 0));
        // The sheet is inflated without a parent because the dialog supplies its own container in
        // setContentView.
        this.sheetContent = (NestedScrollView) getLayoutInflater().inflate(R.layout.sheet_contact_center, (ViewGroup) null);
        BottomSheetDialog materialBottomSheetDialog = new BottomSheetDialog(requireContext());
        this.dialog = materialBottomSheetDialog;
        materialBottomSheetDialog.setContentView(this.sheetContent);
        // A transparent window background lets the sheet layout's own background show. Gravity 80
        // is Gravity.BOTTOM.
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.dialog.getWindow().setGravity(80);
        LinearLayout offlineOption = (LinearLayout) this.sheetContent.findViewById(R.id.offline_option);
        LinearLayout onlineOption = (LinearLayout) this.sheetContent.findViewById(R.id.online_option);
        LinearLayout lunchBreakOption = (LinearLayout) this.sheetContent.findViewById(R.id.lunch_break_option);
        LinearLayout breakOption = (LinearLayout) this.sheetContent.findViewById(R.id.break_option);
        LinearLayout projectOption = (LinearLayout) this.sheetContent.findViewById(R.id.project_option);
        LinearLayout meetingOption = (LinearLayout) this.sheetContent.findViewById(R.id.meeting_option);
        LinearLayout coachingOption = (LinearLayout) this.sheetContent.findViewById(R.id.coaching_option);
        LinearLayout trainingOption = (LinearLayout) this.sheetContent.findViewById(R.id.training_option);
        LinearLayout otherOption = (LinearLayout) this.sheetContent.findViewById(R.id.other_option);
        // Only one of the online and offline options is visible, chosen from `online` when the
        // view is built. On the first build the availability observer has not yet delivered, so
        // the flag is still false and the online option shows. Visibility 0 is VISIBLE and 8 is
        // GONE.
        if (!this.online) {
            onlineOption.setVisibility(0);
            offlineOption.setVisibility(8);
        } else {
            onlineOption.setVisibility(8);
            offlineOption.setVisibility(0);
        }
        offlineOption.setOnClickListener(new ActionClickListener(this, 1));
        onlineOption.setOnClickListener(new ActionClickListener(this, 2));
        lunchBreakOption.setOnClickListener(new ActionClickListener(this, 3));
        breakOption.setOnClickListener(new ActionClickListener(this, 4));
        projectOption.setOnClickListener(new ActionClickListener(this, 5));
        meetingOption.setOnClickListener(new ActionClickListener(this, 6));
        coachingOption.setOnClickListener(new ActionClickListener(this, 7));
        trainingOption.setOnClickListener(new ActionClickListener(this, 8));
        otherOption.setOnClickListener(new ActionClickListener(this, 9));
        // The status strings are loaded only when a context is attached; the loop below works on
        // whatever the shared list then holds.
        if (getContext() != null) {
            UserSession.loadQueueStatusStrings(getContext());
        }
        ArrayList arrayList = UserSession.queueStatuses;
        // Copying through a LinkedHashSet drops duplicates and keeps each first occurrence in
        // order, so [A, B, A] becomes [A, B].
        LinkedHashSet linkedHashSet = new LinkedHashSet(arrayList);
        arrayList.clear();
        arrayList.addAll(linkedHashSet);
        // Only the first eight entries get one of the eight custom slots, and later entries are
        // ignored. A null entry leaves its slot untouched while the index still advances, so [A,
        // null, B] fills slots 1 and 3.
        for (int index = 0; index < arrayList.size(); index++) {
            String str = (String) arrayList.get(index);
            if (str != null) {
                switch (index + 1) {
                    case 1:
                        LinearLayout customOption1 = (LinearLayout) this.sheetContent.findViewById(R.id.custom_option_1);
                        showCustomStatus(str, customOption1, (TextView) customOption1.findViewById(R.id.custom_text_1));
                        continue;
                    case 2:
                        LinearLayout customOption2 = (LinearLayout) this.sheetContent.findViewById(R.id.custom_option_2);
                        showCustomStatus(str, customOption2, (TextView) customOption2.findViewById(R.id.custom_text_2));
                        continue;
                    case 3:
                        LinearLayout customOption3 = (LinearLayout) this.sheetContent.findViewById(R.id.custom_option_3);
                        showCustomStatus(str, customOption3, (TextView) customOption3.findViewById(R.id.custom_text_3));
                        continue;
                    case 4:
                        LinearLayout customOption4 = (LinearLayout) this.sheetContent.findViewById(R.id.custom_option_4);
                        showCustomStatus(str, customOption4, (TextView) customOption4.findViewById(R.id.custom_text_4));
                        continue;
                    case 5:
                        LinearLayout customOption5 = (LinearLayout) this.sheetContent.findViewById(R.id.custom_option_5);
                        showCustomStatus(str, customOption5, (TextView) customOption5.findViewById(R.id.custom_text_5));
                        continue;
                    case 6:
                        LinearLayout customOption6 = (LinearLayout) this.sheetContent.findViewById(R.id.custom_option_6);
                        showCustomStatus(str, customOption6, (TextView) customOption6.findViewById(R.id.custom_text_6));
                        continue;
                    case 7:
                        LinearLayout customOption7 = (LinearLayout) this.sheetContent.findViewById(R.id.custom_option_7);
                        showCustomStatus(str, customOption7, (TextView) customOption7.findViewById(R.id.custom_text_7));
                        continue;
                    case 8:
                        LinearLayout customOption8 = (LinearLayout) this.sheetContent.findViewById(R.id.custom_option_8);
                        showCustomStatus(str, customOption8, (TextView) customOption8.findViewById(R.id.custom_text_8));
                        continue;
                }
            }
        }
        if (chipRoot != null) {
            // The chip opens the status sheet.
            chipRoot.setOnClickListener(v -> this.dialog.show());
        }
        return rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        Log.d("CALL_CENTER", "changeChipMessageFromPortalStatus: " + UserSession.getMessage());
        // Keeping the portal message lets the availability observer settle it later, including the
        // empty case, which must become an online or offline text.
        String message = UserSession.getMessage();
        this.pendingStatusMessage = message;
        if (isKnownStatus(UserSession.getMessage())) {
            this.viewModel.updateToken(UserSession.getMessage());
            Log.d("SMA-1958", "changeChipMessageFromPortalStatus: Changing status to " + UserSession.getMessage());
        }
    }

    public final void changeQueueStatus(String entryStatus, String entryOption, String queueName) {
        Log.d("CALL_CENTER", "changeQueueStatusFromNsNodeUpdate: Entry status: " + entryStatus + " Entry option: " + entryOption + " Queue name: " + queueName + " Ignore times: " + this.ignoreUpdates);
        // When no skips are pending, queue membership is decided here. An "immediate" entry option
        // enables it regardless of status. An "available" status enables it only while
        // getCallsNb() is 0, and anything else disables it. Example: status "available" with one
        // active call passes false.
        if (this.ignoreUpdates == 0) {
            if (entryOption.equalsIgnoreCase("immediate")) {
                this.viewModel.repository.queueRepository.changeUserStatusInQueue(queueName, true, false);
            } else if (entryStatus.equalsIgnoreCase("available")) {
                if (CallManager.getInstance().core.getCallsNb() == 0) {
                    this.viewModel.repository.queueRepository.changeUserStatusInQueue(queueName, true, false);
                } else {
                    this.viewModel.repository.queueRepository.changeUserStatusInQueue(queueName, false, false);
                }
            } else {
                this.viewModel.repository.queueRepository.changeUserStatusInQueue(queueName, false, false);
            }
            // Agent info is refetched after every applied update; skipped updates do not refetch.
            this.viewModel.fetchAgentInfo(requireContext());
            return;
        }
        // Node updates following a manual status change in the app are skipped.
        int remaining = this.ignoreUpdates - 1;
        this.ignoreUpdates = remaining;
        Log.d("CALL_CENTER", "changeQueueStatusFromNsNodeUpdate: This node update was ignored, and " + remaining + " more updates will be ignored since the status was changed manually from the app.");
    }

    public final void changeStatusMessage(String str) {
        Log.d("CALL_CENTER", "changeStatusMessageFromNsNodeUpdate: Portal status message: " + (str == null ? "null" : str));
        // The literal text "null", in any letter case, is treated the same as a real null.
        if (str == null || str.equalsIgnoreCase("null")) {
            str = "";
        }
        if (str.equals("")) {
            AppUtils.logDebugDetail("CALL_CENTER", "changeStatusMessageFromNsNodeUpdate: Message is empty and user is online: " + this.online);
            // An empty message becomes the online or offline text, based on the last availability
            // value. That text is one of the built-ins, so isKnownStatus accepts it.
            str = this.online ? getString(R.string.message_online) : getString(R.string.message_offline);
        }
        // Only text that isKnownStatus accepts reaches updateToken; any other text is logged and
        // dropped.
        if (isKnownStatus(str)) {
            this.viewModel.updateToken(str);
            Log.d("CALL_CENTER", "changeStatusMessageFromNsNodeUpdate: User message set to " + str);
        } else {
            Log.d("CALL_CENTER", "changeStatusMessageFromNsNodeUpdate: User message is not changing");
        }
    }

    public final void updateSessionStats(int sessionCount) {
        com.microsoft.graph.models.a_2.o("updateStatsFromNsNodeUpdate: Session count: ", sessionCount, "SMA-1893");
        // Daily stats are fetched once per run of sessions. Counts 2, 1, 0, 0 set the flag on 2
        // and 1, fetch and clear it on the first 0, and do nothing on the second 0.
        if (sessionCount > 0) {
            this.sessionsActive = true;
        } else if (this.sessionsActive) {
            Log.d("SMA-1893", "updateStatsFromNsNodeUpdate: Fetching daily stats");
            this.viewModel.stats.fetchDailyStats(requireContext());
            this.sessionsActive = false;
        }
    }

    public final void hideAgentStatusChip() {
        // requireActivity throws when the fragment is detached, and the cast fails if the host is
        // not a LinphoneActivity. Both are caught and logged instead of propagating.
        try {
            ((LinphoneActivity) requireActivity()).hideStatusChip();
        } catch (Exception e) {
            AppUtils.logDebugDetail("CALL_CENTER", "hideAgentStatusChip: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public final void showAgentStatusChip() {
        try {
            final LinphoneActivity linphoneActivity = (LinphoneActivity) requireActivity();
            Log.d("SMA-1928", "showAgentStatusChip: Updating status chip");
            Log.d("SMA-1928", "showAgentStatusChip: Showing status chip, fragment is contact center");
            LinearLayout linearLayout = (LinearLayout) linphoneActivity.findViewById(R.id.chiproot);
            // If the chip row is absent from the activity layout, nothing is shown.
            if (linearLayout != null) {
                linearLayout.setVisibility(0);
            }
        } catch (Exception e) {
            AppUtils.logDebugDetail("CALL_CENTER", "showAgentStatusChip: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * The shared list is deduplicated, then the ten built-in strings are appended on each call. On
     * a match they stay in the list, so repeated calls grow it until the deduplication on the next
     * call. On no match the strings appended by this call are removed again.
     */
    public final boolean isKnownStatus(String str) {
        // Drop duplicates from the shared list, then append the built-in statuses before matching.
        ArrayList arrayList = UserSession.queueStatuses;
        LinkedHashSet linkedHashSet = new LinkedHashSet(arrayList);
        arrayList.clear();
        arrayList.addAll(linkedHashSet);
        // customCount marks where the appended built-ins begin. Example: [A, A, B] dedupes to [A,
        // B], so customCount is 2 and the list grows to 12. On no match, subList(2, 12) is
        // cleared, which leaves [A, B].
        int customCount = arrayList.size();
        arrayList.add(getString(R.string.message_online));
        arrayList.add(getString(R.string.message_offline));
        arrayList.add(getString(R.string.message_single_call));
        arrayList.add(getString(R.string.message_lunch_break));
        arrayList.add(getString(R.string.message_break));
        arrayList.add(getString(R.string.message_project));
        arrayList.add(getString(R.string.message_meeting));
        arrayList.add(getString(R.string.message_coaching));
        arrayList.add(getString(R.string.message_training));
        arrayList.add(getString(R.string.message_other));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            // Matching ignores case. A null argument never matches, because equalsIgnoreCase
            // returns false for null.
            if (((String) it.next()).equalsIgnoreCase(str)) {
                return true;
            }
        }
        arrayList.subList(customCount, arrayList.size()).clear();
        return false;
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroy() {
        super.onDestroy();
        // The button is null if onCreateView never ran; otherwise it is hidden with GONE (8).
        FloatingActionButton floatingActionButton = this.fab;
        if (floatingActionButton != null) {
            floatingActionButton.setVisibility(8);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onPause() {
        // Cleared before super.onPause, so a queue update that arrives while paused hides the chip
        // instead of showing it.
        this.resumed = false;
        super.onPause();
    }

    @Override // androidx.fragment.app.Fragment
    public final void onResume() {
        try {
            ((LinphoneActivity) requireActivity()).setToolbarTitle(getString(R.string.pager_title_contact_center));
            // The chip is shown only when the current queue list is non-empty; a null or empty
            // list hides it. Failures in this block are logged and do not stop the rest of
            // onResume.
            if (this.viewModel.repository.getQueues().getValue() != null && ((List) this.viewModel.repository.getQueues().getValue()).size() > 0) {
                showAgentStatusChip();
            } else {
                hideAgentStatusChip();
            }
        } catch (Exception e) {
            AppUtils.logDebugDetail("CALL_CENTER", "Setup toolbar Error: " + e.getMessage());
            e.printStackTrace();
        }
        this.viewModel.fetchAgentInfo(requireContext());
        // Set only after the toolbar, chip and agent-info fetch are handled, and before
        // super.onResume.
        this.resumed = true;
        super.onResume();
    }

    public final void dismissDialog() {
        BottomSheetDialog materialBottomSheetDialog = this.dialog;
        // The dialog is built in onCreateView, so it is null if the view was never created.
        if (materialBottomSheetDialog != null) {
            materialBottomSheetDialog.dismiss();
        }
    }

    public final void updateOnlineIcons(boolean isOnline) {
        // Returns without change when the fragment is not attached to an activity.
        if (getActivity() == null) {
            return;
        }
        // The online flag picks both the dot's background color and its drawable. Each chip view
        // that is missing is skipped on its own.
        Drawable colorDrawable = isOnline ? new ColorDrawable(-15094499) : new ColorDrawable(-1086866);
        Drawable statusDot = isOnline ? ContextCompat.getDrawable(getActivity(), R.drawable.circle_on) : ContextCompat.getDrawable(getActivity(), R.drawable.circle_off);
        LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(R.id.chiproot);
        if (linearLayout != null) {
            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.onlinedotbg);
            if (imageView != null) {
                imageView.setImageDrawable(colorDrawable);
            }
            ImageView imageView2 = (ImageView) linearLayout.findViewById(R.id.onlinedot);
            if (imageView2 != null) {
                imageView2.setImageDrawable(statusDot);
            }
        }
    }

    public final void showCustomStatus(String str, LinearLayout linearLayout, TextView textView) {
        Log.d("SMA-1892", "showCustomStatus: ".concat(str));
        textView.setText(str);
        linearLayout.setVisibility(0);
        // Custom options submit their own status text (entry code 8, which no built-in option
        // uses) instead of going through ActionClickListener.
        linearLayout.setOnClickListener(v -> {
            updateOnlineIcons(false);
            // The lambda captures str, so each slot submits the text it was given when the sheet
            // was built.
            this.viewModel.recordManualEntry(8, requireContext(), str);
            dismissDialog();
        });
    }
}
