package app.answering;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import addparticipants.BottomSheetShowListener;
import addparticipants.WindowFocusLogger;
import answering.TransactionHolder;
import app.adapters.RuleAdapter;
import app.chat.tasks.ChatTaskRunner;
import app.contactcenter.ObserverDispatcher;
import app.logging.AppUtils;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanralin.snapmobileandroid.R;

import java.util.ArrayList;
import java.util.Collections;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;

/**
 * Bottom sheet listing the user's answering rules in priority order; dragging a row changes the
 * order, which is then sent to the server.
 */
public class AnsweringRuleFragment extends BottomSheetDialogFragment {
    /**
     * Set in onCreate and cleared in onDestroy, so it is null whenever no sheet is alive.
     */
    public static AnsweringRuleFragment instance;
    /**
     * Read only when the view is created, to choose between the empty layout and the list.
     * onDestroy resets it to true, so every new sheet starts from the empty state.
     */
    public static boolean noRules = true;

    public View rootView;
    public View emptyLayout;
    public View listLayout;
    public ArrayList rules;
    public RuleAdapter adapter;
    public ProgressDialog progressDialog;
    public final WindowFocusLogger focusListener = new WindowFocusLogger(3);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(new BottomSheetShowListener(this, 3));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_answering_rules, container, false);
        emptyLayout = rootView.findViewById(R.id.answering_rules_empty);
        listLayout = rootView.findViewById(R.id.answering_rules_list);
        // The layout shown follows noRules as it stands at this moment.
        emptyLayout.setVisibility(noRules ? View.VISIBLE : View.GONE);
        listLayout.setVisibility(noRules ? View.GONE : View.VISIBLE);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> dismiss());

        RecyclerView list = rootView.findViewById(R.id.answering_rules_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RuleAdapter(RuleAdapter.itemCallback);
        list.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            // Set by any step of a drag, so clearView sends the new order once per drag rather
            // than once per step.
            private boolean moved;

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from, @NonNull RecyclerView.ViewHolder to) {
                // A holder that is not bound reports position -1, which moveRule ignores.
                moveRule(from.getBindingAdapterPosition(), to.getBindingAdapterPosition());
                moved = true;
                return true;
            }

            // Swipe directions are 0, so this is never called.
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // Picking a row up and dropping it without moving it does no server work.
                if (moved) {
                    moved = false;
                    showProgress();
                    // The work goes to the shared executor, which keeps it off the main thread.
                    LinphoneActivity.executor.submit(new TaskRunnable(3, AnsweringRuleFragment.this));
                }
            }
        }).attachToRecyclerView(list);

        // The observer is tied to the view's lifecycle, so it stops when the view is destroyed.
        TransactionHolder helper = TransactionHolder.getInstance(requireActivity().getApplication());
        ((MutableLiveData) helper.secondary).observe(getViewLifecycleOwner(), new ObserverDispatcher(4, this));
        // The dialog is shown before the fetch starts, so a quick reply cannot arrive before the
        // dialog exists.
        showProgress();
        helper.fetchAnsweringRules();

        // Removed again in onPause, onDismiss and onDestroy. Each removal is wrapped in a try,
        // since rootView may be null or its tree observer no longer alive.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
        return rootView;
    }

    /** Moves one rule in a copy of the list, so the adapter sees the change. */
    public final void moveRule(int from, int to) {
        // Ignores drags that happen before the rules arrive, and holders with no position.
        if (rules == null || from < 0 || to < 0) {
            return;
        }
        // The swap is made on a fresh copy because submitList ignores the list instance it already
        // holds, so an in-place change would never be shown.
        ArrayList moved = new ArrayList(rules);
        // A drag arrives as adjacent steps. Moving A from 0 to 2 is (0,1) then (1,2): [A,B,C] →
        // [B,A,C] → [B,C,A].
        Collections.swap(moved, from, to);
        rules = moved;
        adapter.submitList(moved);
    }

    /**
     * Sends the list's order to the server (on the calling thread); the rules are read again
     * afterwards.
     */
    public final void reorderRules() {
        // rules must already be loaded when this runs.
        AppUtils.logDebugDetail("AnsweringRuleFragment", "reorderRules: " + rules.size());
        // A copy is sent, so a drag made during the request does not change the list in flight.
        new ChatTaskRunner(TransactionHolder.getInstance(null), 11, new ArrayList(rules)).run();
    }

    /**
     * Does nothing once the fragment is detached. Every call creates a new dialog, and only the
     * latest is kept in progressDialog.
     */
    private void showProgress() {
        if (getActivity() == null) {
            return;
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.answering_rules_loading));
        progressDialog.setIndeterminate(true);
        // Back and outside taps cannot close it, so the user waits for the reply.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onPause() {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the listener removed, the loss of focus is reported to the service directly.
        LinphoneService.onWindowFocusChanged(false);
        super.onDismiss(dialog);
        // The host activity hears of the dismissal only after the fragment has finished its own
        // handling.
        FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

    @Override
    public void onDestroy() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        try {
            rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The static state is cleared so the next sheet starts fresh.
        instance = null;
        noRules = true;
        super.onDestroy();
    }
}
