/*
 * Abstract Room database for voicemail, exposing a shared INSTANCE slot and one DAO accessor.
 */
package com.lanralin.snapmobileandroid.data;

import androidx.room.RoomDatabase;

import answering.TransactionHolder;

public abstract class VoicemailDatabase extends RoomDatabase {
    public static volatile VoicemailDatabase INSTANCE;

    public abstract TransactionHolder voicemailDao();

}
