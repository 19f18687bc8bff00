/*
 * Implements the contact database on Room. contact_table is the single table watched for changes,
 * and the open helper is built from the configuration Room provides. clearAllTables deletes every
 * row in that table, and contactDao lazily creates one SystemIdInfoDao bound to this database. No
 * auto-migrations or type converters are declared.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import answering.SystemIdInfoDao;

import b1.E_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ContactRoomDatabase_Impl extends ContactRoomDatabase {
    /**
     * Stored once by contactDao; volatile so other threads see the DAO fully built when they read
     * it.
     */
    public volatile SystemIdInfoDao _contactDao;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // No shadow tables or views exist, leaving contact_table as the only tracked name.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "contact_table");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The callback handed to the SQLite helper wraps this database and forwards the two
        // strings as given.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new E_2(this, 18, 3), "edda3f7e4983b11472accbf32f7b4d9b", "7dafd8250c998464c82ffa4c276382be");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _supportConfig = _sqliteConfigBuilder.build();
        // The configuration's factory decides which SQLite implementation opens the file.
        return configuration.sqliteOpenHelperFactory.create(_supportConfig);
    }

    @Override
    public final void clearAllTables() {
        // Throws if called on the main thread, since deleting, checkpointing and vacuuming block
        // on storage.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Without setTransactionSuccessful, a DELETE failure makes endTransaction undo the
            // change.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `contact_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends, successful or not, so the write-ahead log is folded
            // into the main file before any VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // Skipped when a caller still holds an outer transaction, because SQLite rejects
            // VACUUM inside one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecsMap) {
        // Returns a new empty list: no auto-migrations are defined.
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
        // SystemIdInfoDao maps to an empty list, so no type converters are needed.
        _typeConvertersMap.put(SystemIdInfoDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final SystemIdInfoDao contactDao() {
        // Fast path without locking once the DAO exists.
        if (_contactDao != null) {
            return _contactDao;
        } else {
            synchronized(this) {
                if(_contactDao == null) {
                    // Created only if still null under the lock, so at most one DAO is ever
                    // stored.
                    _contactDao = new SystemIdInfoDao(this, 0);
                }
                return _contactDao;
            }
        }
    }
}
