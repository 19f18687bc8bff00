package com.lanralin.snapmobileandroid.data;

import I0.A_2;

import dao.MmsItemDao;

/**
 * INSTANCE is volatile so every thread sees the same fully built database.
 */
public abstract class MmsItemDatabase extends A_2 {

    public static volatile MmsItemDatabase INSTANCE;

    public abstract MmsItemDao mmsItemDao();
}
