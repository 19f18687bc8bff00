package com.google.gson.internal;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;
import androidx.room.Room;
import androidx.room.RoomSQLiteQuery;

import app.background.BackgroundTask;

import com.lanralin.snapmobileandroid.data.CallHistoryDatabase;
import com.lanralin.snapmobileandroid.data.VoicemailDatabase;

/**
 * The app's small holders and repositories that the release build merged into one class; kind
 * picks which one an instance is, d is its DAO and e the live data its screen observes:
 *  1  CombinedViewModel's settings holder (slot g): nothing reads it, holds nothing
 *  2  log export state (slot k, FfmpegResultCallback's payload): e is the export result (Boolean)
 *  3  call history repository (ProfileViewModel): e is the stored history, d its DAO
 *  4  voicemail repository (SettingsViewModel): e is the stored voicemails, d its DAO
 */
public final class e_2 {
    /**
     * Shared instances read by other classes; nothing here assigns them.
     */
    public static e_2 g;
    public static e_2 k;

    public final int a;
    public final Object d;
    public final Object e;

    /**
     * Only kind 2 holds data; every other kind built here holds nothing.
     */
    public e_2(int kind) {
        this.a = kind;
        this.d = null;
        this.e = kind == 2 ? new MutableLiveData() : null;
    }

    public e_2(Application application, int kind) {
        this.a = kind;
        switch (kind) {
            case 3:
                // The second check inside the class lock skips the build when another thread made
                // the database in the meantime.
                if (CallHistoryDatabase.INSTANCE == null) {
                    synchronized (CallHistoryDatabase.class) {
                        if (CallHistoryDatabase.INSTANCE == null) {
                            CallHistoryDatabase.INSTANCE = Room.databaseBuilder(application.getApplicationContext(), CallHistoryDatabase.class, "call_history_database").build();
                        }
                    }
                }
                // The live data runs the query again whenever call_history_table changes; false
                // runs it outside a transaction.
                this.d = CallHistoryDatabase.INSTANCE.callHistoryDao();
                // Kind 5 of the task reads the rows as call history items.
                this.e = CallHistoryDatabase.INSTANCE.getInvalidationTracker().createLiveData(new String[]{"call_history_table"}, false, new BackgroundTask(this.d, 5, RoomSQLiteQuery.acquire("SELECT * FROM call_history_table", 0)));
                break;
            case 4:
                if (VoicemailDatabase.INSTANCE == null) {
                    synchronized (VoicemailDatabase.class) {
                        if (VoicemailDatabase.INSTANCE == null) {
                            VoicemailDatabase.INSTANCE = Room.databaseBuilder(application.getApplicationContext(), VoicemailDatabase.class, "voicemail_database").build();
                        }
                    }
                }
                // The same as the call history case, for voicemail_table.
                this.d = VoicemailDatabase.INSTANCE.voicemailDao();
                // Kind 8 of the task reads the rows as voicemails.
                this.e = VoicemailDatabase.INSTANCE.getInvalidationTracker().createLiveData(new String[]{"voicemail_table"}, false, new BackgroundTask(this.d, 8, RoomSQLiteQuery.acquire("SELECT * FROM voicemail_table", 0)));
                break;
            // Other kinds hold neither a DAO nor data.
            default:
                this.d = null;
                this.e = null;
                break;
        }
    }
}
