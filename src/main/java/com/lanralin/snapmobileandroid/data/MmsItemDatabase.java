package com.lanralin.snapmobileandroid.data;

import androidx.room.RoomDatabase;

import answering.WorkTagDao;

/**
 * instance is volatile so every thread sees the same fully built database.
 */
public abstract class MmsItemDatabase extends RoomDatabase {

    public static volatile MmsItemDatabase instance;

    public abstract WorkTagDao mmsItemDao();
}
