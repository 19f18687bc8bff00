/*
 * Runs the voicemail greetings sheet against the server's audio records. A media-info provider
 * gives every source a length of 9000 ms, so the Robolectric player can prepare and start any
 * file. The test lists two greetings, expands the second and plays its remote file through the
 * adapter's static player. It then sets that greeting as default and checks the subscriber's
 * vmail_greeting and each row's marker. Finally it makes the first greeting's file throw on load,
 * opens that row, deletes it, and checks both the list and the store.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;

import app.adapters.GreetingAdapter;

import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Map;

import server.Phone;
import server.Store;

/**
 * Greetings: the list shows the server's greetings; one plays; one becomes the voicemail's
 * default (subscriber vmail_greeting); one is deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class GreetingsJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void greetingsPlayBecomeDefaultAndAreDeleted() throws Exception {
        // The device's player plays whatever audio it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        phone.current.findViewById(R.id.menu_greetings).performClick();
        // Sheets.open finds the sheet dialog by its fragment tag.
        Dialog sheet = Sheets.open(phone, "greetings_fragment");
        ExpandableListView list = sheet.findViewById(R.id.greetings_list);
        // Two rows mean the list has loaded with no group expanded.
        assertTrue(phone.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2, 10000));
        assertEquals("Office hours\nHolidays\n", Sheets.texts(list));

        // Holidays opens and plays the server's file.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        phone.settle(200);
        View player = list.getChildAt(2);
        player.findViewById(R.id.greeting_play_btn).performClick();
        phone.settle(200);
        // mediaPlayer is static on the adapter, so the shadow wraps the player that the play
        // button used.
        ShadowMediaPlayer playing = Shadows.shadowOf(GreetingAdapter.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        // The data source must be the remotepath of the greeting record found by owner, type and
        // index 2.
        assertEquals(DataSource.toDataSource(Store.text(greeting("2"), "remotepath")), playing.getDataSource());

        // ... and becomes the default greeting.
        player.findViewById(R.id.greeting_set_default).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(phone.until(() -> "2".equals(Store.text(alice(), "vmail_greeting")), 5000));
        phone.settle(200);
        // The callback view marks the default: after the change it is hidden on row 0 and shown on
        // row 1.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.callback).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.callback).getVisibility());

        // Office hours is deleted. Its file cannot be read, and its row still opens, the player
        // left unprepared (which, as on a phone, refuses calls made in the wrong state).
        ShadowMediaPlayer.addException(DataSource.toDataSource(Store.text(greeting("1"), "remotepath")), new IOException("unreachable"));
        // EMULATE makes calls in the wrong state behave as they would on a device player.
        Shadows.shadowOf(GreetingAdapter.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Expanding row 0 puts its player at child index 1, and its delete button is read there.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        phone.settle(200);
        list.getChildAt(1).findViewById(R.id.greeting_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One row left means the delete reached the server and the list reloaded.
        assertTrue(phone.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1, 10000));
        assertEquals("Holidays\n", Sheets.texts(list));
        // The store no longer holds a greeting with index 1.
        assertEquals(null, greeting("1"));
    }

    /**
     * Returns the first audio record matching owner 1001, type greeting and the given index, or
     * null when there is none.
     */
    private com.google.gson.JsonObject greeting(String index) {
        return phone.server.store.read("audio", Map.of("owner", "1001", "type", "greeting", "index", index)).stream().findFirst().orElse(null);
    }

    private com.google.gson.JsonObject alice() {
        // get(0) throws if no subscriber has that login.
        return phone.server.store.read("subscriber", Map.of("login", "1001@example.test")).get(0);
    }
}
