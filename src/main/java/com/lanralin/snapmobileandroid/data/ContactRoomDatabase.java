package com.lanralin.snapmobileandroid.data;

import androidx.room.RoomDatabase;

import answering.SystemIdInfoDao;

/**
 * instance is volatile so that a thread reading it sees a fully constructed database.
 */
public abstract class ContactRoomDatabase extends RoomDatabase {

    public static volatile ContactRoomDatabase instance;

    public abstract SystemIdInfoDao contactDao();
}
