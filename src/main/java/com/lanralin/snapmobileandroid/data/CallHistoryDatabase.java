package com.lanralin.snapmobileandroid.data;

import I0.A_2;

import dao.MediaSessionHelper;

/**
 * Holds one shared instance in INSTANCE; volatile so a thread that reads it sees a fully
 * constructed object.
 */
public abstract class CallHistoryDatabase extends A_2 {
    public static volatile CallHistoryDatabase INSTANCE;

    public abstract MediaSessionHelper callHistoryDao();
}
