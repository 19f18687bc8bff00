package com.lanralin.snapmobileandroid.utilities.services;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Background service holding a media session so that media (headphone) key presses
 * can be received.
 */
public class MediaPlayerService extends MediaBrowserServiceCompat  {

    public static MediaSessionCompat mediaSession;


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
            final PlaybackStateCompat playbackState = new PlaybackStateCompat.Builder()
                    .setState(state, 0L, speed, SystemClock.elapsedRealtime())
                    .setBufferedPosition(0L)
                    .setActions(validActions)
                    .setActiveQueueItemId(activeQueueItem)
                    .setExtras(extras)
                    .build();

            // The session is kept in a static field so onStartCommand can reach it; it stays null
            // if anything in this try block throws before this line.
            // The session needs a non-empty tag.
            mediaSession = new MediaSessionCompat(getApplicationContext(), "MediaPlayerService");
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

            mediaSession.setActive(true);

            // Sets the current state of this
            mediaSession.setPlaybackState(playbackState);

            // Hands the session token to the service
            setSessionToken(mediaSession.getSessionToken());

            // Sets for receiving transport commands and media buttons.
            mediaSession.setCallback(new MediaSessionCallback(0), new Handler());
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
                    if (ke != null) {
                        mediaSession.getController().dispatchMediaButtonEvent(ke);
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

    /**
     * The service holds a session for media keys only: no client may browse it.
     */
    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return null;
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(null);
    }
}
