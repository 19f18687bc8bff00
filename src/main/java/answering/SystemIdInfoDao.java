/*
 * Reads and writes SystemIdInfo rows through a Room database. A variant number given at
 * construction picks one of two sets of insertion adapter and delete and update statements, and
 * these fields never change afterwards. Inserts go through the adapter inside an explicit
 * transaction. A lookup binds a work spec id and a generation into a two-argument SELECT and maps
 * at most the first matching row.
 */
package answering;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import kotlin.jvm.internal.Intrinsics;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

import work.DialRuleLoader;
import androidx.room.SharedSQLiteStatement;
import androidx.work.impl.model.SystemIdInfo;
import androidx.work.impl.model.WorkGenerationalId;

import work.SystemIdStatement;

public final class SystemIdInfoDao {
    public final RoomDatabase database;
    public final DialRuleLoader insertionAdapter;
    public final SharedSQLiteStatement deleteStatement;
    public final SharedSQLiteStatement updateStatement;

    // variant 1 uses the SystemIdInfo statements, any other value the contact statements
    public SystemIdInfoDao(RoomDatabase database, int id) {
        if (id != 1) {
            this.database = database;
            // The adapter receives this dao before deleteStatement and updateStatement are
            // assigned, so those fields are still null while the adapter is being constructed.
            this.insertionAdapter = new DialRuleLoader(this, database, 9);
            this.deleteStatement = new ContactStatement(database, 0);
            this.updateStatement = new ContactStatement(database, 1);
            return;
        }
        this.database = database;
        this.insertionAdapter = new DialRuleLoader(this, database, 2);
        this.deleteStatement = new SystemIdStatement(database, 0);
        this.updateStatement = new SystemIdStatement(database, 1);
    }

    public final SystemIdInfo getSystemIdInfo(WorkGenerationalId workGenerationalId) {
        // A null id fails at once through the Kotlin intrinsic, before any query is acquired.
        Intrinsics.checkNotNullParameter(workGenerationalId, "id");
        return SystemIdInfoDao.getSystemIdInfo(this, workGenerationalId);
    }

    public final void insertSystemIdInfo(SystemIdInfo systemIdInfo) {
        RoomDatabase database = this.database;
        database.assertNotSuspendingTransaction();
        // If insert throws, setTransactionSuccessful is skipped, so endTransaction in the finally
        // block rolls the insert back instead of committing it.
        database.beginTransaction();
        try {
            this.insertionAdapter.insert(systemIdInfo);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private static SystemIdInfo getSystemIdInfo(SystemIdInfoDao dao, WorkGenerationalId workGenerationalId) {
        String workSpecId;
        workSpecId = null;
        // The query is a pooled object with two bind slots, and it must be released in the finally
        // block below so it goes back to the pool.
        RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", 2);
        String workSpecIdArg = workGenerationalId.getWorkSpecId();
        // A null work spec id binds SQL NULL, which never matches under '=', so such a lookup
        // finds no row and returns null.
        if (workSpecIdArg == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, workSpecIdArg);
        }
        statement.bindLong(2, workGenerationalId.getGeneration());
        RoomDatabase database = dao.database;
        database.assertNotSuspendingTransaction();
        // The query runs without copying the cursor and without a cancellation signal, so the
        // cursor must be closed below.
        Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            int workSpecIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "work_spec_id");
            int generationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "generation");
            int systemIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "system_id");
            SystemIdInfo result = null;
            // Only the first row is read. If nothing matches, the result stays null, and any
            // further rows with the same id and generation are ignored.
            if (cursor.moveToFirst()) {
                // A NULL work_spec_id column leaves workSpecId at the null assigned before the
                // query.
                if (!cursor.isNull(workSpecIdIndex)) {
                    workSpecId = cursor.getString(workSpecIdIndex);
                }
                int generation = cursor.getInt(generationIndex);
                int systemId = cursor.getInt(systemIdIndex);
                result = new SystemIdInfo(workSpecId, generation, systemId);
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

}
