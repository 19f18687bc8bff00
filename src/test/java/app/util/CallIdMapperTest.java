/*
 * Checks CallIdMapper's text formatting, and its round trip of UI configuration stored in the
 * application's preferences.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallIdMapperTest {

    @Test
    public void talkTimeAndRuleDatesAreFormatted() {
        // Fixing the default locale to US keeps month names in English, so "March" matches.
        Locale.setDefault(Locale.US);
        // 3725.9 seconds is 1 hour (3600), 2 minutes (120) and 5 seconds, with the fraction
        // dropped.
        assertEquals("01:02:05", CallIdMapper.formatTalkTime(3725.9));
        assertEquals("March 05, 2024", CallIdMapper.formatDate("2024-03-05"));
        // A value that does not parse as a date comes back unchanged.
        assertEquals("soon", CallIdMapper.formatDate("soon"));
    }

    @Test
    public void storedUiConfigIsReadBackAndBadJsonReadsAsNone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CallIdMapper.storeUiConfigs(context, "[{\"config_name\":\"MOBILE_REGISTRATION_SERVER\",\"config_value\":\"sip.example\"}]");
        assertEquals("sip.example", CallIdMapper.getUiConfig(context).getJSONObject(0).getString("config_value"));
        // Text that is not JSON replaces the stored array, and reading it back gives null instead
        // of throwing.
        CallIdMapper.storeUiConfigs(context, "<html>");
        assertNull(CallIdMapper.getUiConfig(context));
    }
}
