/*
 * Shows an agent's call statistics in a swipe-to-refresh screen with loading, empty and content
 * layouts, either for one queue named in the arguments or as daily totals. onCreate registers
 * observers on an activity-scoped stats LiveData and on the queue list. Each resume and each swipe
 * starts a new fetch, and refreshView then picks the layout from the stats field and a static
 * viewState counter. With a queue name the fetch is a statistics read request sent through
 * VolleyUtility; without one it goes to fetchDailyStats. Nine info buttons open a bottom sheet
 * through showInfoDialog, which tracks the open sheet in progressDialog.
 */
package app.contactcenter;

import app.callcenter.model.DailyCallStats;
import app.callhistory.UserSession;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import app.util.CallIdMapper;
import androidx.lifecycle.ViewModelProvider;

import requests.MessagingRequestHandler;
import viewmodel.DataViewModel;
import viewmodel.MessagingViewModel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import repository.AgentRepository;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.VolleyUtility;

import java.util.HashMap;

public class QueueStatsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Shared by every instance: 1 shows the loading layout on the next refresh without stats,
     * while 2 or 3 show the empty layout. onDestroy puts it back to 1.
     */
    public static int viewState = 1;

    public String queueName;
    public RelativeLayout loadingLayout;
    public RelativeLayout emptyLayout;
    public LinearLayout contentLayout;
    public SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Read by refreshView; while it is null, the loading or empty layout is shown instead of
     * numbers.
     */
    public DailyCallStats stats;
    public MessagingViewModel viewModel;

    public BottomSheetDialog progressDialog;

    /**
     * Static helper that takes the fragment explicitly; it does nothing without an attached
     * activity.
     */
    public static void showInfoDialog(QueueStatsFragment fragment, String title, String description){
        // Cancels a sheet still on screen before the field is replaced, so repeated taps do not
        // stack sheets.
        Dialog dialogParent = fragment.progressDialog;
        if (dialogParent != null && dialogParent.isShowing()) {
            fragment.progressDialog.cancel();
        }
        if (fragment.getActivity() != null) {
            if (fragment.getActivity().getLayoutInflater() != null) {
                final View popupView = fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_information, null);
                TextView txtTitle = popupView.findViewById(R.id.title);
                txtTitle.setText(title);
                TextView txtMessage = popupView.findViewById(R.id.message);
                txtMessage.setText(description);

                // Create the bottomsheet dialog
                fragment.progressDialog = new BottomSheetDialog(fragment.getActivity());

                // set properties
                fragment.progressDialog.getBehavior().setPeekHeight(0);
                // With a zero peek height, hiding allowed and dragging turned off, the sheet opens
                // fully expanded and cannot be dragged to a partial height.
                fragment.progressDialog.getBehavior().setHideable(true);
                fragment.progressDialog.setContentView(popupView);
                fragment.progressDialog.getBehavior().setDraggable(false);
                // 3 is the expanded state
                fragment.progressDialog.getBehavior().setState(3);
                // A transparent window background leaves only the inflated layout's own drawing
                // visible.
                fragment.progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Show the bottomsheet
                fragment.progressDialog.show();

            }
        }
    }

    /**
     * Used together with queueName in refreshView: stats are shown only when this is true or a
     * queue name was given.
     */
    public boolean loaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            if (getArguments() != null) {
                queueName = getArguments().getString("queue");
            }
        }

        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        viewModel = (MessagingViewModel) provider.get(MessagingViewModel.class);
        // Registered before the reset below. An observer bound in onCreate is not yet active, so
        // it receives only the latest value once the fragment starts.
        viewModel.messagingManager.statsData.observe(this, new StatsObserver(this, 0));
        if(viewModel != null){
            // Clears the activity-scoped stats so values left by an earlier screen are not
            // delivered to this one.
            viewModel.messagingManager.statsData.setValue(null);
        }

        DataViewModel viewModelData = (DataViewModel) new ViewModelProvider(requireActivity()).get(DataViewModel.class);
        final AgentRepository manager = viewModelData.dataManager;
        // The queue list uses the same observer class, told apart by index 1.
        manager.getQueues().observe(this, new StatsObserver(this, 1));


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue_statistics, container, false);

        emptyLayout = view.findViewById(R.id.layout_empty);
        contentLayout = view.findViewById(R.id.layout_stats_content);
        loadingLayout = view.findViewById(R.id.layout_loading);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        ImageView viewHandledCalls = view.findViewById(R.id.btn_handled_info);
        // The nine listeners differ only in the index passed, from 0 to 8, so that index alone
        // ties each listener to its button.
        viewHandledCalls.setOnClickListener(new ButtonClickListener(this,2));

        ImageView viewTalkTimeTotal = view.findViewById(R.id.btn_talk_time_info);
        viewTalkTimeTotal.setOnClickListener(new ButtonClickListener(this,3));

        ImageView viewTalkTimeAverage = view.findViewById(R.id.btn_talk_time_avg_info);
        viewTalkTimeAverage.setOnClickListener(new ButtonClickListener(this,4));

        ImageView viewInboundAnswered = view.findViewById(R.id.btn_inbound_answered_info);
        viewInboundAnswered.setOnClickListener(new ButtonClickListener(this,5));

        ImageView viewInboundMissed = view.findViewById(R.id.btn_inbound_missed_info_missed);
        viewInboundMissed.setOnClickListener(new ButtonClickListener(this,6));

        ImageView viewInboundAvg = view.findViewById(R.id.btn_inbound_avg_info);
        viewInboundAvg.setOnClickListener(new ButtonClickListener(this,7));

        ImageView viewOutboundAttempted = view.findViewById(R.id.btn_outbound_attempted_info);
        viewOutboundAttempted.setOnClickListener(new ButtonClickListener(this,8));

        ImageView viewOutboundMissed = view.findViewById(R.id.btn_outbound_missed_info);
        viewOutboundMissed.setOnClickListener(new ButtonClickListener(this,0));

        ImageView viewOutboundAvg = view.findViewById(R.id.btn_outbound_avg_info);
        viewOutboundAvg.setOnClickListener(new ButtonClickListener(this,1));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared state so the next instance starts by showing the loading layout.
        viewState = 1;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // Starts a fetch, then draws whatever stats are already held; with none, the first call
        // shows the loading layout.
        onRefresh();
        refreshView();
        super.onResume();
    }

    @Override
    public void onRefresh(){
        MessagingViewModel viewModel = this.viewModel;
        if (viewModel != null) {
            final MessagingRequestHandler manager = viewModel.messagingManager;
            if(queueName != null){
                // requireContext throws if the fragment is not attached.
                Context context = requireContext();
                final MessagingRequestHandler apiCall = manager;
                HashMap params = new HashMap<>();
                String rangeInterval = UserSession.getUtcOffsetString();
                params.put("object", "statistics");
                params.put("action", "read");
                params.put("user", UserSession.getSubscriberUser());
                params.put("domain", UserSession.getDomain());
                params.put("type", "agent");
                // The statistic fields are requested as one comma-separated string. The dates come
                // from CallIdMapper.getRangeDate, true for the start and false for the end, and
                // the user's UTC offset is sent as range_interval.
                params.put("fields", "CH,TT,ATT,IA,IM,IAVG,OATT,OM,OAvg");
                params.put("format", "json");
                params.put("queue", queueName);
                params.put("op_term_sub", UserSession.getSubscriberUser());
                params.put("range_interval", rangeInterval);
                params.put("start_date", CallIdMapper.getRangeDate(true));
                params.put("end_date", CallIdMapper.getRangeDate(false));
                // Request the agent statistics of this queue
                VolleyUtility.sendRequestWithRetry(context, UserSession.instance.apiBaseUrl, params, apiCall, apiCall, apiCall, 1, null);
            }else{
                // Without a queue name, the daily totals are fetched instead.
                manager.fetchDailyStats(requireContext());
            }
        }
    }

    public void refreshView() {

        // Stats also need either the loaded flag or a queue name before they are shown; otherwise
        // viewState decides between the loading and empty layouts.
        if (stats != null && (this.loaded || queueName != null)) {

            // Hide empty layout
            if(emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }

            // Show content
            if(contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }

            // Hide loading indicator
            if(loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }

            // Disable refresh state
            if(mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // contentLayout is used here without a null check, so this branch needs the views from
            // onCreateView.
            if (stats != null) {

                ((TextView) contentLayout.findViewById(R.id.caller_summary_call_count)).setText(String.valueOf(stats.callsHandled));
                ((TextView) contentLayout.findViewById(R.id.caller_summary_talk_total)).setText(CallIdMapper.formatTalkTime(stats.totalTalkTime));
                ((TextView) contentLayout.findViewById(R.id.caller_summary_talk_avg)).setText(CallIdMapper.formatTalkTime(stats.averageTalkTime));
                ((TextView) contentLayout.findViewById(R.id.caller_summary_inbound_call_count)).setText(String.valueOf(stats.incomingAnswered));
                // The value is split as seconds into hours, minutes and seconds: 3725 gives
                // 3725/3600 = 1, (3725%3600)/60 = 2 and 3725%60 = 5.
                final int missedSeconds = stats.incomingMissed;
                ((TextView) contentLayout.findViewById(R.id.caller_summary_inbound_missed)).setText(CallIdMapper.formatDuration(missedSeconds/3600, (missedSeconds%3600)/60, (missedSeconds%60)));
                // Doubles are split the same way, with each part cut to an int: 95.7 gives 0
                // hours, 1 minute and 35 seconds.
                final double talkAverageSeconds = stats.incomingAverageTime;
                ((TextView) contentLayout.findViewById(R.id.caller_summary_inbound_avg)).setText(CallIdMapper.formatDuration((int)(talkAverageSeconds/3600.0), (int)((talkAverageSeconds%3600.0)/60), (int)(talkAverageSeconds%60)));
                ((TextView) contentLayout.findViewById(R.id.caller_summary_outbound_call_count)).setText(String.valueOf(stats.outgoingAttempts));
                // Split into hours, minutes and seconds exactly as the inbound value above.
                final int outboundMissedSeconds = stats.outgoingMissed;
                ((TextView) contentLayout.findViewById(R.id.caller_summary_outbound_missed)).setText(CallIdMapper.formatDuration(outboundMissedSeconds/3600, (outboundMissedSeconds%3600)/60, (outboundMissedSeconds%60)));
                final double outboundTalkAverageSeconds = stats.outgoingAverageTime;
                ((TextView) contentLayout.findViewById(R.id.caller_summary_outbound_avg)).setText(CallIdMapper.formatDuration((int)(outboundTalkAverageSeconds/3600.0), (int)((outboundTalkAverageSeconds%3600.0)/60), (int)(outboundTalkAverageSeconds%60)));

            }

            if(mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else if (viewState == 1) {

            // Hide empty layout
            if(emptyLayout != null) {
                // First refresh without shown stats: only the loading indicator stays visible.
                emptyLayout.setVisibility(View.GONE);
            }

            // Hide content
            if(contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }

            // Show loading indicator
            if(loadingLayout != null) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            // Disable refresh state
            if(mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // The next refresh without data shows the empty layout
            viewState = 2;
        } else {

            // Show empty layout
            if(emptyLayout != null) {
                // Any later refresh without shown stats, while viewState is 2 or 3, lands here and
                // keeps the empty layout.
                emptyLayout.setVisibility(View.VISIBLE);
            }

            // Hide content
            if(contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }

            // Hide loading indicator
            if(loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }

            // Disable refresh state
            if(mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }

            // Mark the empty layout as shown
            viewState = 3;
        }

    }

}
