/*
 * A licensed user is signed in, the settings sheet is opened from the main screen's menu, two
 * switches are flipped and the microphone gain is set. The values are then read back two ways:
 * from SharedPreferences, and by reopening the sheet. Sheets.open finds the sheet's dialog by its
 * fragment tag, and the phone field is closed after the test.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;

import androidx.appcompat.widget.SwitchCompat;

import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Phone;

/** Preferences: the switches show what is stored, and changes are stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void preferencesAreReadAndSaved() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        LinphoneActivity main = (LinphoneActivity) phone.current;
        main.findViewById(R.id.menu_settings).performClick();
        Dialog sheet = Sheets.open(phone, "preferences");
        // These are the values expected before any change: vibration on and gravatar off.
        assertTrue(((SwitchCompat) sheet.findViewById(R.id.vibrationSwitch)).isChecked());
        assertFalse(((SwitchCompat) sheet.findViewById(R.id.gravatarSwitch)).isChecked());

        sheet.findViewById(R.id.vibrationSwitch).performClick();
        sheet.findViewById(R.id.gravatarSwitch).performClick();
        // This row opens the gain dialog, which is then taken as the latest dialog shown.
        sheet.findViewById(R.id.update_account_row).performClick();
        Dialog gain = ShadowDialog.getLatestDialog();
        ((SeekBar) gain.findViewById(R.id.sokVolControl)).setProgress(6);
        // A progress of 6 shows as 6.0 dB, and 6 is the value expected in storage below.
        assertTrue(Sheets.texts(gain).contains("6.0 dB"));
        gain.dismiss();
        phone.settle(200);
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(main);
        // Each default passed to getBoolean is the opposite of the expected value, so a missing
        // key fails the assertion.
        assertFalse(saved.getBoolean("vibration.enable", true));
        assertTrue(saved.getBoolean("gravitar.enable", false));
        // The gain is kept in a separate named preference file rather than the default one, and a
        // delta of 0f demands exactly 6f.
        assertEquals(6f, main.getSharedPreferences(main.getString(R.string.preference_file_key), 0).getFloat("mic_gain_db", 0f), 0f);

        // Opened again, the settings show what was saved.
        sheet.dismiss();
        // Settling after the dismissal lets it finish before the menu is clicked again.
        phone.settle(200);
        main.findViewById(R.id.menu_settings).performClick();
        phone.settle(200);
        Dialog again = Sheets.open(phone, "preferences");
        assertFalse(((SwitchCompat) again.findViewById(R.id.vibrationSwitch)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.gravatarSwitch)).isChecked());
    }
}
