/*
 * Abstract Room database for call history, with a shared INSTANCE slot and one DAO accessor.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.room.RoomDatabase;

import dao.MediaSessionHelper;

public abstract class CallHistoryDatabase extends RoomDatabase {
    public static volatile CallHistoryDatabase INSTANCE;

    public abstract MediaSessionHelper callHistoryDao();
}
