/*
 * Implements the call history database on Room. It watches call_history_table alone and builds its
 * SQLite open helper from the configuration Room supplies. clearAllTables empties that table, and
 * callHistoryDao lazily creates one MediaSessionHelper bound to this database. No auto-migrations
 * or type converters are declared.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.MediaSessionHelper;

import b1.E_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CallHistoryDatabase_Impl extends CallHistoryDatabase {
    /**
     * Set once by callHistoryDao; volatile so a non-null read also sees the helper fully
     * constructed.
     */
    public volatile MediaSessionHelper _callHistoryHelper;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only call_history_table is observed, so both shadow-table and view maps are empty.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "call_history_table");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Opening the file goes through RoomOpenHelper with this database and the two strings
        // passed through unchanged.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new E_2(this, 7, 2), "18ffba0d88002578d7b461359ab9fb5b", "b94ae4781b3b4cdd0926e592464cb99d");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _supportConfig = _sqliteConfigBuilder.build();
        // The SQLite implementation is whatever factory the configuration carries.
        return configuration.sqliteOpenHelperFactory.create(_supportConfig);
    }

    @Override
    public final void clearAllTables() {
        // Refuses to run on the main thread because the work below blocks on disk I/O.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // A failing DELETE leaves the transaction unmarked, so endTransaction rolls it back
            // and no rows are lost.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `call_history_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full checkpoint flushes the write-ahead log into the main file first; the
            // returned cursor is closed straight away.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecsMap) {
        // No auto-migrations: a fresh empty list is returned each time.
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
        // MediaSessionHelper needs no type converters, shown by its empty list.
        _typeConvertersMap.put(MediaSessionHelper.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final MediaSessionHelper callHistoryDao() {
        // The unlocked check serves callers once the helper exists; the lock is taken only while
        // it is still null.
        if (_callHistoryHelper != null) {
            return _callHistoryHelper;
        } else {
            synchronized(this) {
                if(_callHistoryHelper == null) {
                    // The re-check inside the lock keeps two racing threads from each creating a
                    // helper.
                    _callHistoryHelper = new MediaSessionHelper(this);
                }
                return _callHistoryHelper;
            }
        }
    }
}
