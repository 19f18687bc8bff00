/*
 * Checks that DailyCallStats.fromJson reads short JSON keys into named fields, and what happens
 * when a value cannot be read.
 */
package app.callcenter.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyCallStatsTest {

    @Test
    public void readsTheShortKeysAndDefaultsMissingOnes() throws Exception {
        // None of these keys fills averageTalkTime, so it stays at 0.0. The mixed-case key OAvg
        // feeds outgoingAverageTime.
        DailyCallStats stats = DailyCallStats.fromJson(new JSONObject(
                "{\"CH\":12,\"TT\":340.5,\"IA\":9,\"IM\":2,\"IAVG\":30.5,\"OATT\":3,\"OAvg\":42.0}"));
        assertEquals(12, stats.callsHandled);
        assertEquals(340.5, stats.totalTalkTime, 0.0);
        assertEquals(0.0, stats.averageTalkTime, 0.0);
        assertEquals(9, stats.incomingAnswered);
        assertEquals(2, stats.incomingMissed);
        assertEquals(30.5, stats.incomingAverageTime, 0.0);
        assertEquals(3, stats.outgoingAttempts);
        assertEquals(42.0, stats.outgoingAverageTime, 0.0);
    }

    @Test
    public void unreadableValueGivesAllZeros() throws Exception {
        // IA holds text rather than a number. That failure leaves even the readable CH value at 0
        // instead of 12.
        DailyCallStats stats = DailyCallStats.fromJson(new JSONObject("{\"CH\":12,\"IA\":\"many\"}"));
        assertEquals(0, stats.callsHandled);
        assertEquals(0, stats.incomingAnswered);
    }
}
