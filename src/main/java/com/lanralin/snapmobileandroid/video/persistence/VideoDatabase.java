package com.lanralin.snapmobileandroid.video.persistence;

import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import video.meetings.WebSocketWriter;

/**
 * The meetings Room database ("video_database", table video_meeting_table) and the executor its
 * writes run on.
 */
public abstract class VideoDatabase extends RoomDatabase {
    /**
     * Volatile so a built instance is seen by all threads.
     */
    public static volatile VideoDatabase instance;
    /**
     * Four threads run writes, so two writes sent in a row may finish in either order.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public abstract WebSocketWriter meetingDao();
}
