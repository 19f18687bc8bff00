/*
 * Implements the queue database on Room. my_queue_table is the only table the invalidation tracker
 * watches, and the SQLite open helper is built from the configuration Room passes in.
 * clearAllTables empties that table, and queueDao hands out one lazily built DAO with its three
 * adapters already attached. Room calls createOpenHelper and createInvalidationTracker while it
 * builds the database. No auto-migrations or type converters are declared.
 */
package com.lanralin.snapmobileandroid.contactCenter.persistance;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import queue.ContactActionData;

import b1.E_2;

import j1.r_2;
import j1.v_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MyQueueDatabase_Impl extends MyQueueDatabase {
    /**
     * Holds the DAO once queueDao has built it; volatile so a thread that reads a non-null value
     * also sees every field set on the DAO before it was stored.
     */
    public volatile ContactActionData _contactActionData;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // With no shadow tables or views both maps stay empty, and my_queue_table is the single
        // observed table.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "my_queue_table");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The open callback is handed to the SQLite helper below, so opening the file runs through
        // RoomOpenHelper with the two strings exactly as given.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new E_2(this, 1, 1), "b5545df51310087ca5bba37d5cd22955", "e07181e21451d0e911324a58c646c751");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _supportConfig = _sqliteConfigBuilder.build();
        // The helper comes from the configuration's factory, so whoever built the configuration
        // chooses the SQLite implementation.
        return configuration.sqliteOpenHelperFactory.create(_supportConfig);
    }

    @Override
    public final void clearAllTables() {
        // Throws on the main thread, since the delete, checkpoint and VACUUM below all block on
        // disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If the DELETE throws, setTransactionSuccessful is skipped and endTransaction rolls
            // the rows back; the finally block still runs the checkpoint.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `my_queue_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint moves the deletion into the main file before VACUUM shrinks
            // it; the cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecsMap) {
        // A new empty list on every call, because this database declares no auto-migrations.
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
        // The DAO class maps to an empty converter list, so it requires no type converters.
        _typeConvertersMap.put(ContactActionData.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final ContactActionData queueDao() {
        // Double-checked locking: the unlocked read covers the usual case, and the second check
        // inside the lock stops two threads from each building a DAO.
        if (_contactActionData != null) {
            return _contactActionData;
        } else {
            synchronized(this) {
                if(_contactActionData == null) {
                    ContactActionData _dao = new ContactActionData();
                    // The database and all three adapters are set before the DAO is stored in the
                    // volatile field, so no thread can obtain a DAO with unset adapters.
                    _dao.database = this;
                    _dao.insertAdapter = new j1.b_2(_dao, this, 7);
                    _dao.deleteAdapter = new r_2(_dao, this, 1);
                    _dao.updateAdapter = new v_2(_dao, this, 1);
                    _contactActionData = _dao;
                }
                return _contactActionData;
            }
        }
    }
}
