package app.calllog2;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.URLSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallUtilsTest {

    @Test
    public void messageMarkupIsEscapedAndLinksBecomeSpans() {
        Spanned text = CallUtils.formatMessage("see <b>https://example.org/a?b=1 now");
        // The "<b>" stays as literal text instead of turning bold, and the link shows without its
        // scheme while its span keeps the full URL.
        assertEquals("see <b>example.org/a?b=1 now", text.toString());
        // Exactly one span is expected, so the trailing " now" must not be pulled into the link.
        URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("https://example.org/a?b=1", links[0].getURL());
    }
}
