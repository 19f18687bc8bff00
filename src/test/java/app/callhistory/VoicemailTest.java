/*
 * Checks how Voicemail builds initials from the sender's name and how it unescapes "&amp;" in its
 * URL.
 */
package app.callhistory;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoicemailTest {

    private static Voicemail voicemail(String fromName, String url) {
        return new Voicemail(fromName, "2026-01-02 10:00", "12", url, "5551001", "hi", "3", false, null);
    }

    @Test
    public void initialsComeFromFirstAndSecondWord() {
        assertEquals("AL", voicemail("Ann Lee", "u").getInitials());
        // "Ann " with a trailing space yields "A", while "A", which has no space at all, yields no
        // initials even from its first word.
        assertEquals("A", voicemail("Ann ", "u").getInitials());
        assertEquals("", voicemail("A", "u").getInitials());
    }

    @Test
    public void escapedAmpersandsInTheUrlAreUnescaped() {
        assertEquals("https://pbx/vm?a=1&b=2", voicemail("Ann", "https://pbx/vm?a=1&amp;b=2").url);
    }
}
