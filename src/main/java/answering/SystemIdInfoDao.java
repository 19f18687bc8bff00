package answering;

import db.DatabaseSession;
import db.QueryStatement;

import util.CallIdMapper;

import android.database.Cursor;

import com.google.crypto.tink.internal.t_2;

import query.QueryHelper;

import work.DialRuleLoader;
import work.SystemIdInfo;
import work.SystemIdInfoQueries;
import work.SystemIdStatement;
import work.WorkGenerationalId;

import sql.DatabaseHelper;

public final class SystemIdInfoDao implements SystemIdInfoQueries {
    public final DatabaseSession database;
    public final DialRuleLoader insertionAdapter;
    public final DatabaseHelper deleteStatement;
    public final DatabaseHelper updateStatement;

    // variant 1 uses the SystemIdInfo statements, any other value the contact statements
    public SystemIdInfoDao(DatabaseSession database, int id) {
        if (id != 1) {
            this.database = database;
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
        CallIdMapper.checkNotNullParameter(workGenerationalId, "id");
        return SystemIdInfoDao.getSystemIdInfo(this, workGenerationalId);
    }

    /**
     * Inserts inside a transaction. If the insert throws, success is never marked before
     * endTransaction, so the row is not committed.
     */
    public final void insertSystemIdInfo(SystemIdInfo systemIdInfo) {
        DatabaseSession database = this.database;
        database.assertNotSuspendingTransaction();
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
        // The statement takes two placeholders: work_spec_id at index 1 and generation at index 2.
        QueryStatement statement = QueryStatement.acquire(2, "SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?");
        String workSpecIdArg = workGenerationalId.workSpecId;
        // A null id is bound explicitly with bindNull rather than passed to bindString.
        if (workSpecIdArg == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, workSpecIdArg);
        }
        statement.bindLong(workGenerationalId.generation, 2);
        DatabaseSession database = dao.database;
        database.assertNotSuspendingTransaction();
        Cursor cursor = QueryHelper.query(database, statement);
        try {
            // Column indexes are resolved once from the column names, before any row is read.
            int workSpecIdIndex = t_2.a(cursor, "work_spec_id");
            int generationIndex = t_2.a(cursor, "generation");
            int systemIdIndex = t_2.a(cursor, "system_id");
            SystemIdInfo result = null;
            // Only the first matching row is read. When no row matches, the method returns null.
            if (cursor.moveToFirst()) {
                // workSpecId keeps its initial null when the stored column is NULL.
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
