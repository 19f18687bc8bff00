/*
 * Mode 0 casts target to EditVideoMeetingFragment and asks its view model to update the meeting
 * while editing, or to create one for the selected contact otherwise. It does nothing while the
 * contact or the view model is null, and it only prints errors. Other modes treat target as a
 * holder whose target field is a Room database and whose counter field is the DAO that supplies a
 * prepared statement. They run that statement as Room-generated code does: acquire, begin,
 * execute, mark successful, end, release.
 */
package app.meeting.setup;

import com.lanralin.snapmobileandroid.video.fragments.EditVideoMeetingFragment;

import meeting.ContactRecord;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import database.MeetingDao;
import video.meetings.WebSocketWriter;

/**
 * Mode 0 saves the meeting being edited; any other mode empties the meeting table in one
 * database transaction.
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
                    // Both checks must pass; a missing contact or view model makes this mode
                    // return without saving anything.
                    if (contact != null) {
                        if (fragment.viewModel != null) {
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
                WebSocketWriter transactionHolder = (WebSocketWriter) target;
                ((RoomDatabase) transactionHolder.target).assertNotSuspendingTransaction();
                // The statement is borrowed from the DAO and is released in the outer finally,
                // even when the transaction fails.
                SupportSQLiteStatement transaction = ((MeetingDao) transactionHolder.counter).acquire();
                try {
                    ((RoomDatabase) transactionHolder.target).beginTransaction();
                    try {
                        // If the update throws, setTransactionSuccessful is skipped and
                        // endTransaction rolls the change back.
                        transaction.executeUpdateDelete();
                        ((RoomDatabase) transactionHolder.target).setTransactionSuccessful();
                    } finally {
                        ((RoomDatabase) transactionHolder.target).endTransaction();
                    }
                } finally {
                    ((MeetingDao) transactionHolder.counter).release(transaction);
                }
                return;
        }
    }
}
