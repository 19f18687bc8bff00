package com.lanralin.snapmobileandroid.utilities.services;

import media.MediaSessionHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat$MediaBrowserImplApi21$$ExternalSyntheticThrowCCEIfNotNull0;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.g_2;
import android.support.v4.media.session.r_2;
import android.support.v4.media.session.v_2;
import android.view.KeyEvent;

import androidx.media.p_2;

import java.util.ArrayList;

/**
 * Background service holding a media session so that media (headphone) key presses
 * can be received.
 */
public class MediaPlayerService extends p_2  {

    public static v_2 mediaSession;


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ArrayList customActions = new ArrayList<>();
            long validActions = PlaybackStateCompat.ACTION_PAUSE
                    | PlaybackStateCompat.ACTION_PLAY
                    | PlaybackStateCompat.ACTION_REWIND
                    | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
                    | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                    | PlaybackStateCompat.ACTION_FAST_FORWARD
                    | PlaybackStateCompat.ACTION_PLAY_PAUSE;
            // Minus one means no queue item is active.
            long activeQueueItem = -1;
            Bundle extras = null;
            int state = PlaybackStateCompat.STATE_PAUSED;
            float speed = 1.0f;    // Normal playback speed
            // Position and buffered position are zero and the last update time is now, so the
            // session reports a paused state at the start.
            final PlaybackStateCompat playbackState = new PlaybackStateCompat(
                    state,
                    0L,
                    0L,
                    speed,
                    validActions,
                    0,
                    null,
                    SystemClock.elapsedRealtime(),
                    customActions,
                    activeQueueItem,
                    extras);

            // The session is kept in a static field so onStartCommand can reach it; it stays null
            // if anything in this try block throws before this line.
            mediaSession = new v_2(getApplicationContext(), null);
            ((r_2) mediaSession.d).f();

            ((r_2) mediaSession.d).e();

            // No active-change listeners are expected here; any registered one fails
            for (Object listener : (ArrayList) mediaSession.g) {
                // This throws a ClassCastException for any non-null listener, and the throw null
                // that follows throws a NullPointerException. Either way the catch below only
                // prints it, and the state, token and callback steps are skipped.
                MediaBrowserCompat$MediaBrowserImplApi21$$ExternalSyntheticThrowCCEIfNotNull0.m(listener);
                throw null;
            }
            // Sets the current state of this
            ((r_2) mediaSession.d).d(playbackState);

            // Hands the session token to the service
            a(((r_2) mediaSession.d).a());

            // Sets for receiving transport commands and media buttons.
            ((r_2) mediaSession.d).b(new MediaSessionCallback(0), new Handler());
        } catch (RuntimeException e) {
            // Only runtime exceptions are caught, so the service keeps running even when setting
            // up the session fails.
            e.printStackTrace();
        }

    }

    /**
     * Entry point from Android when the service is started.
     *
     * @param intent  The intent passed to the service
     * @param flags The flags
     * @param startId The ID of this start attempt
     * @return integer
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Media button intents are ignored until onCreate has built the session.
            if (mediaSession != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                if (intent.hasExtra(Intent.EXTRA_KEY_EVENT)) {
                    KeyEvent ke = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    MediaSessionHelper mediaSessionHelper = (MediaSessionHelper) mediaSession.e;
                    g_2 mediaSessionCompatController =
                            ((g_2) mediaSessionHelper.controllerImpl);
                    if (ke != null) {
                        mediaSessionCompatController.j(ke);
                    } else {
                        // A media button intent with the key extra present but holding null is
                        // treated as an error rather than skipped.
                        throw new IllegalArgumentException("KeyEvent may not be null");
                    }
                }
            }
        }
        // One is START_STICKY: the system recreates the service after killing it, and may pass a
        // null intent, which the first check above allows for.
        return 1;
    }
}
