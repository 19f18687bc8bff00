package app.meeting.setup;

import com.lanralin.snapmobileandroid.video.fragments.EditVideoMeetingFragment;

import meeting.ContactRecord;
import androidx.room.RoomDatabase;
import statements.DatabaseHelper;
import sqlite.DatabaseTransaction;
import dao.TransactionHolder;

/**
 * Mode 0 saves the meeting being edited; any other mode runs one database transaction.
 */
public final class MeetingSaveTask implements Runnable {
    public final int mode;
    public final Object target;

    public MeetingSaveTask(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object target = this.target;
        switch (mode)
        {
            case 0:
                EditVideoMeetingFragment fragment = (EditVideoMeetingFragment) target;
                int i = EditVideoMeetingFragment.DEFAULT_INT;
                try {
                    ContactRecord contact = fragment.detailsHolder;
                    if (contact != null) {
                        if (fragment.viewModel != null) {
                            // isEditing picks update over create; without detailsHolder or
                            // viewModel nothing is saved.
                            if (fragment.isEditing) {
                                fragment.viewModel.updateMeeting();
                            } else {
                                fragment.viewModel.createMeeting(contact);
                            }
                        }
                    }
                } catch (Exception e) { e.printStackTrace(); }
                return;
            default:
                TransactionHolder transactionHolder = (TransactionHolder) target;
                ((RoomDatabase) transactionHolder.session).assertNotSuspendingTransaction();
                DatabaseTransaction transaction = ((DatabaseHelper) transactionHolder.helper).startTransaction();
                try {
                    ((RoomDatabase) transactionHolder.session).beginTransaction();
                    try {
                        // setTransactionSuccessful is skipped when execute throws, so
                        // endTransaction rolls back; the transaction is released in every case.
                        transaction.execute();
                        ((RoomDatabase) transactionHolder.session).setTransactionSuccessful();
                    } finally {
                        ((RoomDatabase) transactionHolder.session).endTransaction();
                    }
                } finally {
                    ((DatabaseHelper) transactionHolder.helper).releaseTransaction(transaction);
                }
                return;
        }
    }
}
