/*
 * Wraps a single meeting write in a Room transaction so it can run off the main thread;
 * VideoMeetingsHelper submits one with type 0 for each parsed meeting. Both branches begin the
 * transaction on the holder's database, mark it successful only after the statement returns, and
 * end it in a finally block, so an exception leaves the transaction rolled back.
 */
package video.meetings;

import androidx.room.RoomDatabase;
import database.MeetingDao;

import androidx.sqlite.db.SupportSQLiteStatement;

import meeting.VideoMeeting;

/**
 * Runs one meeting write on the database executor; type 0 inserts the meeting, any other value
 * deletes its row.
 */
public final class DatabaseTask implements Runnable {
    public final int type;
    public final VideoMeetingsHelper helper;
    public final VideoMeeting meeting;

    public DatabaseTask(VideoMeetingsHelper helper, VideoMeeting meeting, int type) {
        this.type = type;
        this.helper = helper;
        this.meeting = meeting;
    }

    @Override
    public final void run() {
        MeetingDao adapter;
        WebSocketWriter dao;
        switch (this.type) {
            case 0:
                // The holder's target is the RoomDatabase and its state is the insert adapter;
                // Room's assertNotSuspendingTransaction check runs before the transaction begins.
                dao = this.helper.meetingDao;
                ((RoomDatabase) dao.target).assertNotSuspendingTransaction();
                ((RoomDatabase) dao.target).beginTransaction();
                try {
                    ((MeetingDao) dao.state).insert(this.meeting);
                    ((RoomDatabase) dao.target).setTransactionSuccessful();
                    return;
                }
                finally {
                    ((RoomDatabase) dao.target).endTransaction();
                }
            default:
                dao = this.helper.meetingDao;
                ((RoomDatabase) dao.target).assertNotSuspendingTransaction();
                ((RoomDatabase) dao.target).beginTransaction();
                try {
                    // The delete statement is run and released before the transaction is marked
                    // successful, so a failed delete skips the commit.
                    adapter = (MeetingDao) dao.callback;
                    // The delete statement comes from the delete adapter and is given back in the
                    // inner finally, even when binding or executing throws.
                    SupportSQLiteStatement databaseTransaction = adapter.acquire();
                    try {
                        adapter.bind(databaseTransaction, this.meeting);
                        databaseTransaction.executeUpdateDelete();
                    } finally {
                        adapter.release(databaseTransaction);
                    }
                    ((RoomDatabase) dao.target).setTransactionSuccessful();
                    return;
                }
                finally {
                    ((RoomDatabase) dao.target).endTransaction();
                }
        }
    }
}
