/*
 * Implements the MMS item database on Room. mms_item_table is the only watched table, and the
 * SQLite helper is built from the configuration Room passes in. clearAllTables removes every row
 * from that table, and mmsItemDao lazily creates one WorkTagDao bound to this database. No
 * auto-migrations or type converters are declared.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import answering.WorkTagDao;

import b1.E_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MmsItemDatabase_Impl extends MmsItemDatabase {
    /**
     * Filled in by mmsItemDao on first use; volatile so readers on other threads see it complete.
     */
    public volatile WorkTagDao _mmsItemDao;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // mms_item_table is the single observed table; both other maps stay empty.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "mms_item_table");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // RoomOpenHelper receives this database and the two strings exactly as written, and runs
        // when the file is opened.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new E_2(this, 1, 4), "d6f3a4138faa95827fb2876bfbf8bc06", "5d436dd9b1258c47d6e6f2e24490a658");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _supportConfig = _sqliteConfigBuilder.build();
        // Whichever factory the configuration holds creates the helper.
        return configuration.sqliteOpenHelperFactory.create(_supportConfig);
    }

    @Override
    public final void clearAllTables() {
        // Blocks main-thread callers by throwing, because the steps below wait on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete only commits if setTransactionSuccessful is reached; an exception leads
            // endTransaction to roll it back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `mms_item_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Always executed from the finally block, so the log is checkpointed in full even
            // after a failed delete.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is not allowed inside a transaction, so it is skipped when an outer one is
            // still active.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecsMap) {
        // This database has no auto-migrations, so each call returns a new empty list.
        return new ArrayList<>();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        final HashSet _requiredAutoMigrationSpecs = new HashSet<>();
        return _requiredAutoMigrationSpecs;
    }

    @Override
    public final Map getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // WorkTagDao is registered with no type converters.
        _typeConvertersMap.put(WorkTagDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final WorkTagDao mmsItemDao() {
        // Returns the existing DAO without taking the lock.
        if (_mmsItemDao != null) {
            return _mmsItemDao;
        } else {
            synchronized(this) {
                if(_mmsItemDao == null) {
                    // Re-checked inside the lock so concurrent first calls still share one
                    // WorkTagDao.
                    _mmsItemDao = new WorkTagDao(this, 0);
                }
                return _mmsItemDao;
            }
        }
    }
}
