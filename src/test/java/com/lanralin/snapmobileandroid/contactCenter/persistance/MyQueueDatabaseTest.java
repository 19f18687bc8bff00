/*
 * Checks how MyQueueDatabase maps a CallQueue to the columns of my_queue_table. A fresh in-memory
 * database is built before each test and closed after it. A queue is inserted through the DAO and
 * read back with raw SQL, which shows each field's column and stored form. It is then updated
 * through the DAO's update adapter, matched by id.
 */
package com.lanralin.snapmobileandroid.contactCenter.persistance;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import app.callcenter.model.CallQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import queue.ContactActionData;

@RunWith(RobolectricTestRunner.class)
public class MyQueueDatabaseTest {
    private MyQueueDatabase database;

    @Before
    public void open() {
        // Main-thread queries are allowed because the test issues them on its own thread, which
        // Room would otherwise reject.
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MyQueueDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void close() {
        database.close();
    }

    /**
     * Only the name and agent count vary, and the id is always "q1", so a second queue from here
     * matches the first row by primary key.
     */
    private static CallQueue queue(String name, int available) {
        return new CallQueue("q1", name, "example", "Support line", "1000", "ring", "60", "120", "10", "yes", "2", "3", "5", "linear", "1000", "yes", "15", "5", true, available);
    }

    @Test
    public void queueInsertedThroughTheDaoIsReadBackAndUpdatedById() {
        ContactActionData dao = database.queueDao();
        dao.insert(queue("support", 4));

        try (Cursor cursor = database.query("SELECT id, name, domain, string1st, stringInc, autoLogout, agentsAvailable FROM my_queue_table", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("q1", cursor.getString(0));
            assertEquals("support", cursor.getString(1));
            assertEquals("example", cursor.getString(2));
            assertEquals("15", cursor.getString(3));
            assertEquals("5", cursor.getString(4));
            // The constructor's true flag is stored as integer 1.
            assertEquals(1, cursor.getInt(5));
            assertEquals(4, cursor.getInt(6));
        }

        // handle returns the number of rows it changed: one, the row whose id is "q1", now with
        // name "sales" and 2 agents.
        assertEquals(1, dao.updateAdapter.handle(queue("sales", 2)));
        try (Cursor cursor = database.query("SELECT name, agentsAvailable FROM my_queue_table WHERE id = 'q1'", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("sales", cursor.getString(0));
            assertEquals(2, cursor.getInt(1));
        }
    }
}
