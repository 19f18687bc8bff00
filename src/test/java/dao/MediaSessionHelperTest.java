/*
 * Checks that the call history DAO's list insert writes rows to call_history_table, using an
 * in-memory Room database so nothing persists between runs. Rows are read back with raw SQL
 * ordered by number, so the missed call comes first and the answered call second.
 */
package dao;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import androidx.room.Room;

import app.callhistory.CallHistoryItem;

import com.lanralin.snapmobileandroid.data.CallHistoryDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaSessionHelperTest {

    @Test
    public void insertedCallsAreStoredInTheCallHistoryTable() {
        CallHistoryDatabase database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CallHistoryDatabase.class)
                .allowMainThreadQueries().build();
        try {
            CallHistoryItem missed = new CallHistoryItem(0, "2024-05-01 09:30:00", 3, "5551001", "Ann Lee", false, null, null, null, "Sales", "example.com", null);
            CallHistoryItem answered = new CallHistoryItem(75, "2024-05-01 10:00:00", 1, "5551002", "Bob", true, "answered", null, null, null, "example.com", null);
            database.callHistoryDao().insert(Arrays.asList(missed, answered));
            // The column indexes below follow this select list: 0 number, 1 duration, 2 type, 3
            // queueName, 4 isRefreshed.
            Cursor cursor = database.query("SELECT number, duration, type, queueName, isRefreshed FROM call_history_table ORDER BY number", null);
            try {
                assertEquals(2, cursor.getCount());
                cursor.moveToFirst();
                assertEquals("5551001", cursor.getString(0));
                assertEquals(3, cursor.getInt(2));
                assertEquals("Sales", cursor.getString(3));
                cursor.moveToNext();
                assertEquals(75, cursor.getInt(1));
                // The answered call's isRefreshed column holds 1, SQLite's integer form of a true
                // boolean.
                assertEquals(1, cursor.getInt(4));
            } finally {
                cursor.close();
            }
        } finally {
            // Closing in finally releases the in-memory database even when an assertion fails.
            database.close();
        }
    }
}
