package app.voicemail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import okhttp3.Protocol;

import org.junit.Test;

public class VoicemailHelperTest {

    @Test
    public void recordTimeGetsSecondsOnlyWhenMissing() {
        assertEquals("2024-05-01 09:30:00", VoicemailHelper.normalizeTimestamp(" 2024-05-01 09:30 "));
        assertEquals("2024-05-01 09:30:15", VoicemailHelper.normalizeTimestamp("2024-05-01 09:30:15"));
    }

    @Test
    public void protocolsAreLengthPrefixedWithoutHttp10() {
        byte[] encoded = VoicemailHelper.encodeProtocols(Arrays.asList(Protocol.HTTP_1_0, Protocol.HTTP_2, Protocol.HTTP_1_1));
        byte[] expected = ("\u0002h2\u0008http/1.1").getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(expected, encoded);
    }
}
