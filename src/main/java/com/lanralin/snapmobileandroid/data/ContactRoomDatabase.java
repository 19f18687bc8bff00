package com.lanralin.snapmobileandroid.data;

import I0.A_2;

import dao.ContactDao;

/**
 * INSTANCE is volatile so that a thread reading it sees a fully constructed database.
 */
public abstract class ContactRoomDatabase extends A_2 {

    public static volatile ContactRoomDatabase INSTANCE;

    public abstract ContactDao contactDao();
}
