/*
 * Records a greeting with no name typed, saves it, and checks both the upload and the list. A fake
 * microphone is installed as the AudioRecord source before launch and removed in teardown.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import server.NsApiServer;
import server.Phone;

/**
 * A greeting saved without a name: the upload carries no script, and the list names the
 * greeting by the server's file name.
 */
@RunWith(RobolectricTestRunner.class)
public class GreetingNoNameJobTest {
    private Phone phone;

    @After
    public void close() {
        // Removed so that no later test reads audio from this source.
        ShadowAudioRecord.clearSource();
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void greetingWithoutNameIsListedByItsFileName() throws Exception {
        ShadowAudioRecord.setSource(new Microphone());
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        phone.current.findViewById(R.id.menu_greetings).performClick();
        Dialog greetings = Sheets.open(phone, "greetings_fragment");
        ExpandableListView list = greetings.findViewById(R.id.greetings_list);
        // The server starts with two greetings, so two rows show before anything is added.
        assertTrue(phone.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2, 10000));

        greetings.findViewById(R.id.greeting_send_btn).performClick();
        Dialog add = Sheets.open(phone, "add_greeting_fragment");
        View record = add.findViewById(R.id.greeting_state_icon);
        record.performClick();
        // One second of real time, so that some audio has been captured before recording stops.
        Thread.sleep(1000);
        record.performClick();
        phone.settle(200);
        add.findViewById(R.id.greeting_save_btn).performClick();

        // A third row appears only once the upload has finished and the list has reloaded.
        assertTrue(phone.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3, 15000));
        NsApiServer.Call upload = phone.server.calls("audio", "upload").get(0);
        assertFalse(upload.params.containsKey("script"));
        // Sheets.texts gives each row's text followed by a newline; the new row, third after the
        // two existing ones, shows the server's file name greeting-3.wav.
        assertEquals("Office hours\nHolidays\ngreeting-3.wav\n", Sheets.texts(list));
    }
}
