/*
 * Stores and reads tag strings linked to a work spec id through a Room database. The constructor
 * uses a variant number to pick which insertion adapter and delete helper to build, and each is
 * given this dao and the database. insertTags wraps each tag in its own WorkTag and its own
 * transaction. getTagsForWorkSpecId returns the distinct tags stored for one id.
 */
package answering;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import kotlin.jvm.internal.Intrinsics;

import android.database.Cursor;

import work.DialRuleLoader;
import work.VoicemailDatabaseHelper;
import androidx.work.impl.model.WorkTag;

import java.util.ArrayList;
import java.util.Set;

public final class WorkTagDao {
    public final RoomDatabase database;
    public final DialRuleLoader insertionAdapter;
    public final VoicemailDatabaseHelper deleteStatement;

    // variant 1 selects the alternate adapter and statement set
    public WorkTagDao(RoomDatabase database, int id) {
        if (id != 1) {
            this.database = database;
            this.insertionAdapter = new DialRuleLoader(this, database, 10);
            this.deleteStatement = new VoicemailDatabaseHelper(this, database, 3);
            return;
        }
        this.database = database;
        this.insertionAdapter = new DialRuleLoader(this, database, 6);
        this.deleteStatement = new VoicemailDatabaseHelper(this, database, 0);
    }

    public final void insertTags(String workSpecId, Set<String> tags) {
        Intrinsics.checkNotNullParameter(tags, "tags");
        // Each tag gets its own transaction, so if one tag fails, the tags inserted before it stay
        // committed. An empty set inserts nothing and opens no transaction.
        for (String tag : tags) {
            // The tag is the first argument and the work spec id the second. workSpecId itself is
            // not null-checked here.
            WorkTag workTag = new WorkTag(tag, workSpecId);
            RoomDatabase database = this.database;
            database.assertNotSuspendingTransaction();
            database.beginTransaction();
            try {
                this.insertionAdapter.insert(workTag);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    public final ArrayList getTagsForWorkSpecId(String workSpecId) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        // A null id binds NULL, which matches no row under '=', so the result is an empty list.
        if (workSpecId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, workSpecId);
        }
        RoomDatabase database = this.database;
        database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(database, query, false, null);
        ArrayList<String> list;
        try {
            // The list is sized to the row count and filled before the finally block closes the
            // cursor, so the returned list does not depend on the cursor.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Column 0 is the only selected column. A NULL tag is kept as a null entry, so
                // DISTINCT can still yield one null element.
                list.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
        }
        finally {
            cursor.close();
            query.release();
        }
        return list;
    }
}
