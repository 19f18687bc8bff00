package com.lanralin.snapmobileandroid.data;

import I0.A_2;

import dao.TransactionHolder;

/**
 * INSTANCE is volatile so any thread that reads it sees a fully built database.
 */
public abstract class VoicemailDatabase extends A_2 {
    public static volatile VoicemailDatabase INSTANCE;

    public abstract TransactionHolder voicemailDao();

}
