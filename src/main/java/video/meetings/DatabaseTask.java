package video.meetings;

import androidx.room.RoomDatabase;
import database.MeetingDao;

import storage.DatabaseTransaction;

import meeting.VideoMeeting;

/**
 * Runs one meeting write on the database executor; type 0 uses the plain insert, any other value
 * uses the transactional adapter.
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
                // Both branches run inside a session transaction; it is committed only if the
                // insert returns, and endTransaction always runs, rolling back on an exception.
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
                    // The inner adapter transaction is committed and ended before the outer one is
                    // marked successful, so an inner failure skips the outer commit.
                    adapter = (MeetingDao) dao.callback;
                    DatabaseTransaction databaseTransaction = adapter.beginTransaction();
                    try {
                        adapter.insertInTransaction(databaseTransaction, this.meeting);
                        databaseTransaction.markSuccessful();
                    } finally {
                        adapter.endTransaction(databaseTransaction);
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
