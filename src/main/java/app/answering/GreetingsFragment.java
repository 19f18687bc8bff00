/*
 * Shows the greetings as a bottom-sheet dialog whose body switches between a loading spinner, an
 * empty view and an expandable list. The view state lives in a static field, so it outlives each
 * instance. onResume fetches greetings and shows loading only while the state is START, and
 * otherwise redraws the data state; onDestroy puts it back to START. Expanding a group stops any
 * playback thread the adapter runs and collapses the previously open group. Pause, dismiss and
 * destroy each detach the window focus listener, and view teardown releases the adapter's static
 * media player.
 */
package app.answering;

import app.adapters.GreetingAdapter;
import addparticipants.BottomSheetShowListener;
import addparticipants.WindowFocusLogger;
import app.callhistory.Greeting;
import app.logging.AppUtils;
import com.lanralin.snapmobileandroid.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import events.CallEventType;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

public class GreetingsFragment extends BottomSheetDialogFragment implements View.OnClickListener, AbsListView.OnScrollListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnChildClickListener {
    private static final String TAG_GREETING_FRAGMENT = "GreetingsFragment";
    private static final int VIEW_STATE_START = 1;
    private static final int VIEW_STATE_LOADING = 2;
    private static final int VIEW_STATE_DATA = 3;

    public ExpandableListView listView;
    /**
     * Static, so once any instance has created its view it stays false for every later instance in
     * the process; nothing else here reads it.
     */
    public static boolean firstRun = true;
    public GreetingAdapter adapter;
    public View rootView;
    /**
     * Static handle to the live fragment: set in onCreate and onResume and cleared in onPause, so
     * it is null while the sheet is paused or gone.
     */
    public static GreetingsFragment instance;
    public LinphoneActivity activity;
    /**
     * listContainer is looked up with the same id as listView, so both fields point at the same
     * list view and hiding one hides the other.
     */
    public View listContainer, emptyView;
    public TextView statusText;
    /**
     * Index of the group most recently expanded; it stays -1 until the first expansion.
     */
    public int lastExpandedGroup = -1;
    public ProgressBar progressBar;

    /**
     * Added to the root view's tree observer in onCreateView and removed again on pause, dismiss
     * and destroy.
     */
    public final WindowFocusLogger windowFocusListener = new WindowFocusLogger(6);
    // Indicates the Greetings View State (START | LOADING | DATA)
    public static int viewState = VIEW_STATE_START;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // LinphoneActivity.
        activity = (LinphoneActivity) getActivity();
        instance = this;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.greeting_container, container, false);

        statusText = rootView.findViewById(R.id.StatusTxtLabel);
        Button sendBtn = rootView.findViewById(R.id.greeting_send_btn);
        sendBtn.setOnClickListener(new GreetingActionListener(this, 0));
        listView = rootView.findViewById(R.id.greetings_list);

        if (firstRun) {
            firstRun = false;
        }

        listContainer = rootView.findViewById(R.id.greetings_list);
        emptyView = rootView.findViewById(R.id.empty_view);
        progressBar = rootView.findViewById(R.id.progress_bar);

        // Initialize the GreetingAdapter
        adapter = new GreetingAdapter(activity, this, Greeting.greetings);
        // The adapter is built from Greeting.greetings, and refreshState later takes the group
        // count from adapter.items.
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnGroupExpandListener(this);
        listView.setOnChildClickListener(this);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.greeting_label));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new GreetingActionListener(this, 1));
        toolbar.inflateMenu(R.menu.menu_greeting);
        toolbar.setOnMenuItemClickListener(new com.google.gson.internal.bind.h_2(8, this));

        // Attaching window focus listener
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);

        return rootView;
    }

    @Override
    public final void onResume() {
        AppUtils.logDebugDetail(TAG_GREETING_FRAGMENT, "onResume: ");
        super.onResume();

        AppUtils.logDebugDetail(TAG_GREETING_FRAGMENT, "fragmentVisible: ");
        // Worked case: the first resume after onDestroy sees START, so it fetches and shows the
        // spinner. A later resume with LOADING or DATA stored skips the fetch and goes straight to
        // the data view.
        if (viewState == VIEW_STATE_START) {
            Greeting.getInstance().fetchGreetings();
            refreshState(VIEW_STATE_LOADING);
        } else {
            refreshState(VIEW_STATE_DATA);
        }

        // Register the current instance
        instance = this;
    }

    /**
     * Hides the list and empty view and shows the spinner and status text. Each view and the
     * adapter are null-checked, so this can run before onCreateView without throwing.
     */
    public final void showLoadingState() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();// Refresh the adapter
        }

        // Hide the list
        if (listContainer != null) {
            listContainer.setVisibility(View.GONE);
        }

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }

        // Show the progress bar and status
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (statusText != null) {
            statusText.setVisibility(View.VISIBLE);
        }
    }

    public final void refreshState(int viewState) {
        // The static state is stored before the view guard below. A call made before the views
        // exist still records the state that the next onResume reads.
        GreetingsFragment.viewState = viewState;
        AppUtils.logDebugDetail(TAG_GREETING_FRAGMENT, "refreshStateUI");

        if (listContainer == null || emptyView == null || progressBar == null) {
            return; // Fragment not initialized properly
        }

        // Cases are the zero-based positions of START, LOADING and DATA
        switch (CallEventType.ordinal(viewState)) {
            // START has no break, so it falls through, logs LOADING as well and shows the loading
            // state.
            case 0:
                AppUtils.logDebugDetail(TAG_GREETING_FRAGMENT, "refreshStateUI: START");

            case 1:
                AppUtils.logDebugDetail(TAG_GREETING_FRAGMENT, "refreshStateUI: LOADING");
                showLoadingState();
                break;

            case 2:
                AppUtils.logDebugDetail(TAG_GREETING_FRAGMENT, "refreshStateUI: DATA");

                // Zero items shows only the empty view. Any items show the list and status text
                // and hide the empty view and spinner.
                if (adapter.items.size() == 0) {
                    // If adapter is empty, show empty view
                    if (listContainer != null) {
                        listContainer.setVisibility(View.GONE);
                    }
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    if (statusText != null) {
                        statusText.setVisibility(View.GONE);
                    }
                } else {
                    // Inside this try, a null listView is logged rather than thrown.
                    try {
                        // Show list content if available
                        if (listContainer != null) {
                            listContainer.setVisibility(View.VISIBLE);
                        }
                        // Show status text
                        if (statusText != null) {
                            statusText.setVisibility(View.VISIBLE);
                        }
                        // Hide empty view if visible
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        // Hide progress bar if visible
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }

                        // Treats each item as one group and collapses every expanded one, so new
                        // data always appears fully collapsed; lastExpandedGroup is left
                        // unchanged.
                        for (int i = 0; i < adapter.items.size(); i++) {
                            if (listView.isGroupExpanded(i)) {// True if the group is currently expanded, false if not.
                                listView.collapseGroup(i);
                            }
                        }
                        // Force refresh adapter to reflect new data
                        adapter.notifyDataSetChanged();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public final void onClick(View view) {

    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // rootView may be null or its tree observer no longer alive, and either throws. The
        // exception is logged so the rest of the dismissal still runs.
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LinphoneService.onWindowFocusChanged(false);
        super.onDismiss(dialog);
        FragmentActivity activity = getActivity();
        // Forwards the dismissal to the host activity when it listens for dismissals, after the
        // fragment's own handling.
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new BottomSheetShowListener(this, 6));
        return dialog;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stops any animation still running on the list whenever the scroll state changes.
        view.clearAnimation();
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }


    @Override
    public final void onGroupExpand(int groupPosition) {
        // Expanding any group stops current greeting playback: the flag asks the old thread to
        // end, and the interrupt wakes it if it is blocked. The field is then cleared so the same
        // thread is not interrupted again.
        adapter.cancelThread = true; // Set flag to cancel old thread
        if (adapter.playbackThread != null) {
            adapter.playbackThread.interrupt();
            adapter.playbackThread = null;
        }
        // Keeps at most one group open: expanding 2 while 0 is open collapses 0 and records 2. On
        // the first expansion lastExpandedGroup is -1, and that value is passed to collapseGroup
        // unchanged.
        if (groupPosition != lastExpandedGroup) {
            listView.collapseGroup(lastExpandedGroup);
        }
        lastExpandedGroup = groupPosition;
    }

    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Returning false leaves child clicks unhandled, so the list's default click handling
        // runs.
        return false;
    }

    @Override
    public final void onDestroyView() {
        try {
            // The media player is static on GreetingAdapter, so it is stopped, released and nulled
            // when this view goes away. stop() throws on a player in a state that rejects it,
            // hence the catch.
            if (GreetingAdapter.mediaPlayer != null) {
                GreetingAdapter.mediaPlayer.stop();
                GreetingAdapter.mediaPlayer.release();
                GreetingAdapter.mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // Same playback shutdown as onGroupExpand, guarded because the adapter is null if
        // onCreateView never ran.
        if (adapter != null) {
            adapter.cancelThread = true; // Set flag to cancel old thread
            if (adapter.playbackThread != null) {
                adapter.playbackThread.interrupt();
                adapter.playbackThread = null;
            }
        }

        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resetting to START makes the next instance fetch greetings and show the spinner when it
        // resumes.
        viewState = VIEW_STATE_START;
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clearing the static handle here keeps it null whenever this fragment is not resumed.
        instance = null;
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        // Fetches on every view creation, whatever viewState holds, so on a START resume onResume
        // fetches a second time.
        Greeting.getInstance().fetchGreetings();
    }
}
