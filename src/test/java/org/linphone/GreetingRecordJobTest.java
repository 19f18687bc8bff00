/*
 * Records a named greeting through the greetings sheet and checks the listed name, the upload's
 * parameters and the WAV bytes sent. A fake microphone feeds AudioRecord for the whole test and is
 * removed in teardown, and the phone is closed there too. The recording runs in real time between
 * two clicks on the same state icon, then settles briefly before the save is pressed.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import server.NsApiServer;
import server.Phone;

/** A new greeting: recorded as WAV with a name, uploaded, and then in the list. */
@RunWith(RobolectricTestRunner.class)
public class GreetingRecordJobTest {
    private Phone phone;

    @After
    public void close() {
        ShadowAudioRecord.clearSource();
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void recordedGreetingIsUploadedAndListed() throws Exception {
        ShadowAudioRecord.setSource(new Microphone());
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        phone.current.findViewById(R.id.menu_greetings).performClick();
        Dialog greetings = Sheets.open(phone, "greetings_fragment");
        ExpandableListView list = greetings.findViewById(R.id.greetings_list);
        assertTrue(phone.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 2, 10000));

        greetings.findViewById(R.id.greeting_send_btn).performClick();
        Dialog add = Sheets.open(phone, "add_greeting_fragment");
        ((EditText) add.findViewById(R.id.greeting_name_input)).setText("Lunch break");
        View record = add.findViewById(R.id.greeting_state_icon);
        record.performClick();
        // Two seconds of speaking; the screen's timer reposts itself while recording, so the main
        // looper is left alone until the recording stops.
        Thread.sleep(2000);
        record.performClick();
        phone.settle(200);
        add.findViewById(R.id.greeting_save_btn).performClick();

        assertTrue(phone.until(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3, 15000));
        assertEquals("Office hours\nHolidays\nLunch break\n", Sheets.texts(list));
        NsApiServer.Call upload = phone.server.calls("audio", "upload").get(0);
        assertEquals("Lunch break", upload.get("script"));
        // The index follows the two greetings already on the server.
        assertEquals("3", upload.get("index"));
        byte[] wav = upload.files.get("file");
        // A canonical WAV file starts with "RIFF" at byte 0 and has "WAVE" at byte 8.
        assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVE", new String(wav, 8, 4, StandardCharsets.US_ASCII));
        // The sample rate is the little-endian int at byte 24 of the canonical header.
        assertEquals(8000, ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(24));
        // The header is 44 bytes, so more than 8000 bytes of data after it means more than one
        // second at 8000 samples per second, with at least one byte per sample.
        assertTrue(wav.length > 44 + 8000);
    }
}
