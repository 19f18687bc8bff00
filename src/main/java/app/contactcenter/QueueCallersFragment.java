/*
 * Shows the callers waiting in one call queue as a list, with separate loading, empty and content
 * layouts. onCreate reads the queue from the arguments, builds the adapter and registers an
 * observer on the activity-scoped view model's waiting list. onCreateView binds the views, sizes
 * the list's view cache and sends a socket "subscribe" event filtered on the queue's name.
 * refreshLayouts picks the visible layout from the callers list and hands that list to the
 * adapter, and it runs on every resume. The adapter's handler is cleared when the fragment is
 * destroyed.
 */
package app.contactcenter;

import app.queue.QueueDetailsAdapter;
import app.callcenter.model.CallQueue;
import app.callhistory.UserSession;
import app.api.ApiClient;
import app.dialer.ViewRefreshable;
import androidx.lifecycle.ViewModelProvider;
import viewmodel.AltMessagingViewModel;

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

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.uicomponents.LazyListView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.linphone.LinphoneActivity;

public class QueueCallersFragment extends Fragment implements ViewRefreshable {
	
	/**
	 * Created once in onCreate, so it survives view re-creation; its handler is emptied in
	 * onDestroy.
	 */
	public QueueDetailsAdapter adapter;
	/**
	 * Read by refreshLayouts; null and empty both count as no callers and show the empty layout.
	 */
	public ArrayList callers;
    public LazyListView list;

	public RelativeLayout loadingLayout;
	public RelativeLayout emptyLayout;
	public RelativeLayout contentLayout;
	
	public CallQueue queue;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			// Stays null when no arguments are given, yet onCreateView reads queue.name, so
			// whoever opens this fragment must pass a CallQueue under the "queue" key.
			queue = (CallQueue) getArguments().getSerializable("queue");
		}
		adapter = new QueueDetailsAdapter();

		ViewModelProvider provider = new ViewModelProvider(requireActivity());
		AltMessagingViewModel viewModel = (AltMessagingViewModel) provider.get(AltMessagingViewModel.class);
		// The observer is bound to this fragment's lifecycle, so it only receives values while the
		// fragment is started and is removed when the fragment is destroyed.
		viewModel.callerWaiting.waitingList.observe(this, new ObserverDispatcher(2, this));
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		View view = layoutInflater.inflate(R.layout.fragment_queue_callers, viewGroup, false);

		list = view.findViewById(R.id.listView);

		emptyLayout = view.findViewById(R.id.layout_empty);
        contentLayout = view.findViewById(R.id.layout_content);

        loadingLayout = view.findViewById(R.id.layout_loading);

        list.setLayoutManager(new LinearLayoutManager(getContext()));
		list.setHasFixedSize(true);
		list.setListener(this);

		// Number of item views kept in memory: 10 per GB of device memory, 40 otherwise
		int cacheViewSize = 40;
		try {
			if(getActivity() != null) {
				ActivityManager activityManager = (ActivityManager) this.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(mi);
				// The division is done in floating point and then cut to whole gigabytes: 3.7 GB
				// gives 3 and a cache of 30 views, and below 1 GB the size becomes 0. The default
				// of 40 is kept only when there is no activity or a call throws.
				long totalMemory = (long) (mi.totalMem / Math.pow(1024, 3));
				cacheViewSize = (int) totalMemory * 10;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		list.setItemViewCacheSize(cacheViewSize);

		list.setFragmentType(5);
		list.setAdapter(adapter);

		if(getContext() != null){
            Log.d("CALL_CENTER", "getCallersWaitingFromNode: Calling node subscriber method");
            // Assumes the hosting activity is a LinphoneActivity, whose socket carries the
            // subscription.
            LinphoneActivity linphoneActivity = (LinphoneActivity) getContext();
            String queueName = queue.name;
            Log.d("CALL_CENTER", "emitCallersWaitingNodeUpdate: Subscribing to queued for: " + queueName);
            Object[] args = new Object[1];
            // The JSON object is filled after it is placed in args; this works because the array
            // holds a reference to that same object.
            JSONObject subscription = new JSONObject();
            args[0] = subscription;
            try {
                Log.d("CALL_CENTER",
                        "Params for emitter: \ndomain: " + UserSession.getDomain() + "\ntype: queued\nfilter: " + queueName);
                subscription.put("domain", UserSession.getDomain());
                subscription.put("type", "queued");
                subscription.put("filter", queueName);
                subscription.put("bearer", ApiClient.accessToken);
                linphoneActivity.socket.emit("subscribe", args);
                Log.d("CALL_CENTER", "emitCallersWaitingNodeUpdate: Subscribe event emitted");
            } catch (Exception e) {
                Log.d("CALL_CENTER", "emitCallersWaitingNodeUpdate: Unable to emit subscriber");
                e.printStackTrace();
            }
        }
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshLayouts();
	}

	@Override
	public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on the adapter's handler, so
        // none of them runs against a destroyed fragment.
        adapter.handler.removeCallbacksAndMessages(null);
    }

	@Override
	public void loadData() {
	}

	public void refreshLayouts(){
        // Can run before the views are bound, so each view and the adapter are null-checked. The
        // loading indicator is hidden in both branches.
        if (callers != null && callers.size() > 0) {
            // Hide empty layout
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            // Show content
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            // Hide loading indicator
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if(list != null) {
                list.notifyAppear();
                list.stopLoading();
            }
            if(adapter != null) {
                // Only this branch submits the list, so a list that later becomes empty leaves the
                // adapter's previous items in place behind the hidden content layout.
                adapter.submitList(callers);
            }
        } else {
            // Show empty layout
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            // Hide content
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            // Hide loading indicator
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            if(list != null) {
                list.notifyAppear();
                list.stopLoading();
            }
        }
    }

}
