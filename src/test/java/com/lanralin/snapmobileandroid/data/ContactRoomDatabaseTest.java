/*
 * Checks ContactRoomDatabase's contact DAO by running its prepared update and delete statements
 * directly. Rows are added with raw SQL. The update binds twelve field values plus an id, and only
 * the row with that id should change. The delete, with nothing bound, empties the table.
 */
package com.lanralin.snapmobileandroid.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteStatement;

import answering.SystemIdInfoDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactRoomDatabaseTest {
    private ContactRoomDatabase database;

    @Before
    public void open() {
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), ContactRoomDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void close() {
        database.close();
    }

    private void addContact(String firstName) {
        // Rows are written straight through the open helper with only a first name and three flags
        // set to 0. The second insert, Bob, is the row given id 2.
        database.getOpenHelper().getWritableDatabase().execSQL(
                "INSERT INTO contact_table (first_name, isContactUpdated, presence, chatAvailable) VALUES (?, 0, 0, 0)", new Object[] {firstName});
    }

    @Test
    public void updateStatementRewritesOnlyTheContactWithThatIdAndDeleteClearsAll() {
        addContact("Ann");
        addContact("Bob");
        SystemIdInfoDao dao = database.contactDao();

        // The statement is shared and reused, so it is released in finally even when an assertion
        // fails. Otherwise later acquires cannot reuse it.
        SupportSQLiteStatement update = dao.updateStatement.acquire();
        try {
            String[] values = {"Bo", "Lee", "100", "200", "300", "Acme", "CTO", "1 Main St", "2 Elm St", "[]", "[]", "{}"};
            for (int i = 0; i < values.length; i++) {
                update.bindString(i + 1, values[i]);
            }
            // Parameter 13 is the id in the WHERE clause. With 2 bound, Ann's row keeps its name,
            // as the query below confirms.
            update.bindLong(13, 2);
            assertEquals(1, update.executeUpdateDelete());
        } finally {
            dao.updateStatement.release(update);
        }
        try (Cursor cursor = database.query("SELECT first_name, last_name, custom_numbers FROM contact_table ORDER BY id", null)) {
            cursor.moveToFirst();
            assertEquals("Ann", cursor.getString(0));
            cursor.moveToNext();
            assertEquals("Bo", cursor.getString(0));
            assertEquals("Lee", cursor.getString(1));
            assertEquals("{}", cursor.getString(2));
        }

        SupportSQLiteStatement delete = dao.deleteStatement.acquire();
        try {
            // The delete statement binds nothing and removes both rows, so it reports 2.
            assertEquals(2, delete.executeUpdateDelete());
        } finally {
            dao.deleteStatement.release(delete);
        }
    }
}
