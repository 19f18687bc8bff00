/*
 * Implements the voicemail database on Room. It tracks voicemail_table alone and builds the SQLite
 * open helper from the configuration Room supplies. clearAllTables wipes that table, and
 * voicemailDao lazily creates a single TransactionHolder bound to this database. No
 * auto-migrations or type converters are declared.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import answering.TransactionHolder;

import b1.E_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class VoicemailDatabase_Impl extends VoicemailDatabase {
    /**
     * Written once by voicemailDao; volatile so a non-null value is seen fully built on every
     * thread.
     */
    public volatile TransactionHolder _voicemailHelper;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // voicemail_table is the only table tracked; there are no shadow tables or views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "voicemail_table");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The open callback carries this database and the two strings unaltered into the SQLite
        // helper.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new E_2(this, 2, 5), "c0f33becf56060cbebc0ce151b67a1c9", "811766fffc64d6ffb559766e77131666");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _supportConfig = _sqliteConfigBuilder.build();
        // The configuration's factory picks the SQLite implementation used to open the file.
        return configuration.sqliteOpenHelperFactory.create(_supportConfig);
    }

    @Override
    public final void clearAllTables() {
        // Calling this on the main thread throws, since the cleanup blocks on disk.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Only a completed DELETE is committed; an exception skips setTransactionSuccessful
            // and the rows stay.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `voicemail_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The full checkpoint runs whether or not the delete succeeded, copying logged pages
            // into the main file before VACUUM.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM within a transaction, so it only runs once no transaction
            // remains open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecsMap) {
        // No auto-migrations exist; every call builds a fresh empty list.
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
        // TransactionHolder is listed with an empty converter list, so none are required.
        _typeConvertersMap.put(TransactionHolder.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final TransactionHolder voicemailDao() {
        // Skips locking once the holder has been created.
        if (_voicemailHelper != null) {
            return _voicemailHelper;
        } else {
            synchronized(this) {
                if(_voicemailHelper == null) {
                    // The null check under the lock keeps racing threads from each building a
                    // holder.
                    _voicemailHelper = new TransactionHolder(this);
                }
                return _voicemailHelper;
            }
        }
    }
}
