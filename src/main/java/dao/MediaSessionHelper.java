/*
 * Writes lists of call history entries into call_history_table through Room. The insertion
 * adapter's query names fourteen columns, and its bind fills the fourteen placeholders in that
 * order from a CallHistoryItem. insert runs the adapter over a whole list inside one transaction,
 * so the list is stored entirely or not at all.
 */
package dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.callhistory.CallHistoryItem;

import com.google.gson.Gson;
import com.lanralin.snapmobileandroid.objects.ContactConverters;

import java.util.List;

/**
 * Room DAO of the call history table (call_history_table), built by CallHistoryDatabase_Impl.
 */
public final class MediaSessionHelper {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<CallHistoryItem> insertAdapter;

    public MediaSessionHelper(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<CallHistoryItem>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `call_history_table` (`isRefreshed`,`currentDate`,`duration`,`time`,`type`,`name`,`number`,`domain`,`contact`,`queueName`,`byAction`,`bySub`,`byDomain`,`origDomain`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, CallHistoryItem item) {
                // The columns as BackgroundTask reads them back; date and contact go through Gson.
                statement.bindLong(1, item.ascending ? 1 : 0);
                // A null fetchDate is stored as NULL. Otherwise its millisecond time is wrapped in
                // a java.sql.Date, and Gson turns that into the JSON text kept in the column.
                bindText(statement, 2, item.fetchDate == null ? null : new Gson().toJson(new java.sql.Date(item.fetchDate.getTime())));
                statement.bindLong(3, item.durationSeconds);
                bindText(statement, 4, item.startTime);
                statement.bindLong(5, item.callType);
                bindText(statement, 6, item.name);
                bindText(statement, 7, item.number);
                bindText(statement, 8, item.domain);
                // The contact is likewise NULL or the JSON text from ContactConverters.
                bindText(statement, 9, item.contact == null ? null : ContactConverters.toJson(item.contact));
                bindText(statement, 10, item.queue);
                bindText(statement, 11, item.action);
                bindText(statement, 12, item.bySub);
                bindText(statement, 13, item.byDomain);
                bindText(statement, 14, item.origDomain);
            }
        };
    }

    /**
     * Nullable text columns go through here: a null value becomes SQL NULL, and anything else is
     * bound as text.
     */
    private static void bindText(SupportSQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    public final void insert(List<CallHistoryItem> items) {
        // Throws if the calling thread is already inside a suspending Room transaction, where a
        // blocking one must not begin.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Under INSERT OR ABORT, a row that breaks a constraint throws here.
            // setTransactionSuccessful is then skipped, and endTransaction rolls back the rows
            // already written from this list. An empty list inserts nothing and commits.
            this.insertAdapter.insert(items);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
