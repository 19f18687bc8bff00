/*
 * Runnable whose action number picks one contacts-screen task. Action 0 submits a background load
 * to the shared executor. Action 1 posts a follow-up task to the contacts list view. Action 2
 * drops phone contacts when contact permission is missing and then continues on the UI thread. Any
 * other value wipes the cached and stored contacts. Actions 1 and 2 pass this runnable itself into
 * the follow-up TaskRunnable.
 */
package app.calllog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.answering.TaskRunnable;
import app.callhistory.ContactCard;
import app.chat.tasks.ChatTaskRunner;
import app.viewmodel.ContactListViewModel;

import androidx.core.content.ContextCompat;

import app.colors.ContactRepository;

import androidx.sqlite.db.SupportSQLiteStatement;

import answering.SystemIdInfoDao;

import java.util.ArrayList;
import java.util.Objects;

import org.linphone.LinphoneActivity;

public final class DialerRunnable implements Runnable {
    public final int action;
    public final ContactFragment fragment;

    public DialerRunnable(ContactFragment contactFragment, int i) {
        this.action = i;
        this.fragment = contactFragment;
    }

    @Override
    public final void run() {
        ContactListViewModel contactListViewModel;
        ContactListViewModel contactListViewModel2;
        int i = this.action;
        ContactFragment contactFragment = this.fragment;
        switch (i) {
            case 0:
                // Skipped when the fragment is detached or has no view model; the assignment
                // inside the condition captures the model for the task.
                if (contactFragment.getActivity() != null && (contactListViewModel = contactFragment.viewModel) != null) {
                    FragmentActivity activity = contactFragment.getActivity();
                    LinphoneActivity.executor.submit(new ChatTaskRunner(activity, contactListViewModel, 15));
                    return;
                }
                return;
            case 1:
                View view = contactFragment.recyclerView;
                if (view != null) {
                    // post queues the task on the UI thread, so it runs after the current message
                    // finishes instead of immediately.
                    view.post(new TaskRunnable(5, this));
                    return;
                }
                return;
            case 2:
                // checkSelfPermission returns -1 (PERMISSION_DENIED) when not granted, and a
                // detached fragment is treated the same as a denial.
                if (contactFragment.getActivity() == null || ContextCompat.checkSelfPermission(contactFragment.getActivity(), "android.permission.READ_CONTACTS") == -1) {
                    contactFragment.removePhoneContacts();
                }
                FragmentActivity fragmentActivity = contactFragment.getActivity();
                if (fragmentActivity != null) {
                    // Continues only while attached, although the removal above may already have
                    // run for a detached fragment.
                    fragmentActivity.runOnUiThread(new TaskRunnable(6, this));
                }
                return;
            default:
                // The static card cache is emptied in place, so every holder of that same list
                // sees it empty; a null cache is left null.
                ArrayList arrayList = ContactCard.allContacts;
                if (arrayList != null) {
                    if (arrayList != null) {
                        arrayList.clear();
                    } else {
                        ContactCard.allContacts = new ArrayList();
                    }
                }
                contactListViewModel2 = contactFragment.viewModel;
                if (contactListViewModel2 != null) {
                    ContactRepository contactRepository = contactListViewModel2.contactRepo;
                    SystemIdInfoDao dataSource = (SystemIdInfoDao) contactRepository.primary;
                    // Fails on the calling thread, before anything is queued, rather than inside
                    // the executor task.
                    Objects.requireNonNull(dataSource);
                    // The contact table is emptied in one transaction (DELETE FROM contact_table).
                    LinphoneActivity.executor.execute(() -> {
                        // The compiled statement is acquired per run and released in finally, so
                        // it returns to the shared pool even when the delete throws. The
                        // transaction is marked successful only after the delete completes;
                        // otherwise endTransaction rolls it back.
                        SupportSQLiteStatement statement = dataSource.deleteStatement.acquire();
                        dataSource.database.beginTransaction();
                        try {
                            statement.executeUpdateDelete();
                            dataSource.database.setTransactionSuccessful();
                        } finally {
                            dataSource.database.endTransaction();
                            dataSource.deleteStatement.release(statement);
                        }
                    });
                }
                // Cleared at once on this thread, while the table delete may still be pending on
                // the executor.
                contactFragment.phoneContacts.clear();
                return;
        }
    }
}
