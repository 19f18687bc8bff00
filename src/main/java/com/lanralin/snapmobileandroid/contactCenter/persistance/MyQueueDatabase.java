/*
 * Abstract Room database for the queue, with a shared INSTANCE slot, one DAO accessor, and a fixed
 * pool of four threads shared by every user of this class.
 */
package com.lanralin.snapmobileandroid.contactCenter.persistance;

import androidx.room.RoomDatabase;

import queue.ContactActionData;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class MyQueueDatabase extends RoomDatabase {
    public static volatile MyQueueDatabase INSTANCE;
    private static final int NUMBER_OF_THREADS = 4;
    public static final ExecutorService executor = Executors.newFixedThreadPool(NUMBER_OF_THREADS);


    //instance of the queuedao
    public abstract ContactActionData queueDao();

}
