/*
 * Checks that HandshakeData parses an open packet's JSON into its session id, upgrade list and
 * ping timings. It also checks that a JSONException is thrown when a field is absent.
 */
package app.events;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandshakeDataTest {

    @Test
    public void readsTheOpenPacket() throws Exception {
        HandshakeData data = new HandshakeData(
                "{\"sid\":\"a1\",\"upgrades\":[\"websocket\"],\"pingInterval\":25000,\"pingTimeout\":20000}");
        assertEquals("a1", data.sid);
        assertArrayEquals(new String[] {"websocket"}, data.upgrades);
        assertEquals(25000L, data.pingInterval);
        // Both ping numbers are kept unchanged as long values.
        assertEquals(20000L, data.pingTimeout);
    }

    @Test(expected = JSONException.class)
    public void missingPingTimeoutIsRejected() throws Exception {
        // Only pingTimeout is left out of an otherwise complete packet, and the constructor must
        // throw rather than fall back to a default.
        new HandshakeData("{\"sid\":\"a1\",\"upgrades\":[],\"pingInterval\":25000}");
    }
}
