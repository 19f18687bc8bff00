/*
 * Builds Room's plumbing for the meetings database: an invalidation tracker over its one table, an
 * open helper whose callback checks the schema against a fixed identity hash, a routine that
 * empties the table, and one lazily made DAO. Room calls the create methods when the database is
 * built.
 */
package com.lanralin.snapmobileandroid.video.persistence;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import video.meetings.WebSocketWriter;

import b1.E_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room implementation of the meetings database; its DAO is created lazily and kept for the life
 * of the database.
 */
public final class VideoDatabase_Impl extends VideoDatabase {
    /**
     * Written once, under the lock in meetingDao; it is volatile so a reader outside the lock sees
     * a fully built DAO.
     */
    public volatile WebSocketWriter _meetingDao;

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // With no shadow tables and no views, the tracker watches video_meeting_table alone.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "video_meeting_table");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The same identity hash is given for both the current and the legacy check; a stored
        // schema with a different hash does not pass that check on open.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new E_2(this, 1, 6), "8381a0bd20236a78540f1bcfcd82172e", "8381a0bd20236a78540f1bcfcd82172e");
        final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _sqliteConfigBuilder.name(configuration.name);
        _sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _supportConfig = _sqliteConfigBuilder.build();
        // The factory in the configuration creates the actual SQLite helper; only its name and
        // callback are set here.
        return configuration.sqliteOpenHelperFactory.create(_supportConfig);
    }

    @Override
    public final void clearAllTables() {
        // Throws when called on the main thread, because the delete and the vacuum block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Runs inside a transaction, so on failure endTransaction rolls the delete back.
            _db.execSQL("DELETE FROM `video_meeting_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, even on failure, the WAL is checkpointed and the file
            // vacuumed to give back the freed pages; VACUUM cannot run inside a transaction, so it
            // is skipped while an outer one is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final List getAutoMigrations(Map autoMigrationSpecsMap) {
        // No automatic migrations are declared.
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
        // The DAO is registered with no type converters.
        _typeConvertersMap.put(WebSocketWriter.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final WebSocketWriter meetingDao() {
        // Double-checked locking on a volatile field, so at most one DAO is ever assigned.
        if (_meetingDao != null) {
            return _meetingDao;
        } else {
            synchronized(this) {
                if(_meetingDao == null) {
                    _meetingDao = new WebSocketWriter(this);
                }
                return _meetingDao;
            }
        }
    }
}
