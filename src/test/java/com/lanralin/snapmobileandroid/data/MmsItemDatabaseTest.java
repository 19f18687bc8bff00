/*
 * Checks that MmsItemDatabase stores a MediaItemKey field by field in mms_item_table, and that the
 * DAO's delete statement removes it. A fresh in-memory database is built and closed around each
 * test. The item is inserted through the DAO's insertion adapter, read back with raw SQL, deleted
 * through the shared delete statement, and the table is then queried to confirm it is empty.
 */
package com.lanralin.snapmobileandroid.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.Room;
import androidx.sqlite.db.SupportSQLiteStatement;
import org.robolectric.RuntimeEnvironment;

import answering.WorkTagDao;

import app.callhistory.MediaItemKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MmsItemDatabaseTest {
    private MmsItemDatabase database;

    @Before
    public void open() {
        database = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), MmsItemDatabase.class)
                .allowMainThreadQueries()
                .build();
    }

    @After
    public void close() {
        database.close();
    }

    @Test
    public void itemInsertedThroughTheDaoIsReadBackAndClearedByItsDeleteStatement() {
        WorkTagDao dao = database.mmsItemDao();
        // The Uri is stored as its string form. The true flag is stored as 1, as the is_video
        // column shows.
        dao.insertionAdapter.insert(new MediaItemKey(Uri.parse("content://media/external/video/7"), 1700000000L, "Movies/", true, "clip.mp4", 12, 2048));

        try (Cursor cursor = database.query("SELECT content_uri, date_modified, is_video, relative_path, name, duration, size FROM mms_item_table", null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("content://media/external/video/7", cursor.getString(0));
            // The long timestamp must round-trip without loss.
            assertEquals(1700000000L, cursor.getLong(1));
            assertEquals(1, cursor.getInt(2));
            assertEquals("Movies/", cursor.getString(3));
            assertEquals("clip.mp4", cursor.getString(4));
            assertEquals(12, cursor.getInt(5));
            assertEquals(2048, cursor.getInt(6));
        }

        // Nothing is bound, so the statement clears the whole table. Here that is the one row, so
        // it reports 1. Release in finally returns the shared statement even if the assertion
        // fails.
        SupportSQLiteStatement delete = dao.deleteStatement.acquire();
        try {
            assertEquals(1, delete.executeUpdateDelete());
        } finally {
            dao.deleteStatement.release(delete);
        }
        // A fresh query after the delete confirms the table is empty.
        try (Cursor cursor = database.query("SELECT * FROM mms_item_table", null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
