/*
 * Holds one day's call counts and talk times, built from a JSON object whose short keys map
 * one-to-one onto the fields. fromJson returns null for a null object and fills absent keys with
 * zero. If any present value cannot be read as a number, it returns an all-zero instance.
 */
package app.callcenter.model;

import android.util.Log;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class DailyCallStats {
    public int callsHandled;
    /**
     * Talk times are doubles taken as given; nothing here checks that they agree with callsHandled
     * or with each other.
     */
    public double totalTalkTime;
    public double averageTalkTime;
    public int incomingAnswered;
    public int incomingMissed;
    public double incomingAverageTime;
    public int outgoingAttempts;
    public int outgoingMissed;
    public double outgoingAverageTime;

    /**
     * Callers must handle two different empty results: null when no object is given, and a zeroed
     * instance when parsing fails.
     */
    static public DailyCallStats fromJson(@Nullable JSONObject jsonObject) {
        if (jsonObject == null) return null;
        try {
            // getInt and getDouble accept numeric strings as well as numbers, so "5" parses but
            // "abc" throws.
            int callsHandled = jsonObject.has("CH") ? jsonObject.getInt("CH") : 0;
            double totalTalkTime = jsonObject.has("TT") ? jsonObject.getDouble("TT") : 0;
            double averageTalkTime = jsonObject.has("ATT") ? jsonObject.getDouble("ATT") : 0.0;
            int incomingAnswered = jsonObject.has("IA") ? jsonObject.getInt("IA") : 0;
            int incomingMissed = jsonObject.has("IM") ? jsonObject.getInt("IM") : 0;
            double incomingAverageTime = jsonObject.has("IAVG") ? jsonObject.getDouble("IAVG") : 0.0;
            int outgoingAttempts = jsonObject.has("OATT") ? jsonObject.getInt("OATT") : 0;
            int outgoingMissed = jsonObject.has("OM") ? jsonObject.getInt("OM") : 0;
            double outgoingAverageTime = jsonObject.has("OAvg") ? jsonObject.getDouble("OAvg") : 0.0;

            DailyCallStats stats = new DailyCallStats();
            stats.callsHandled = callsHandled;
            stats.totalTalkTime = totalTalkTime;
            stats.averageTalkTime = averageTalkTime;
            stats.incomingAnswered = incomingAnswered;
            stats.incomingMissed = incomingMissed;
            stats.incomingAverageTime = incomingAverageTime;
            stats.outgoingAttempts = outgoingAttempts;
            stats.outgoingMissed = outgoingMissed;
            stats.outgoingAverageTime = outgoingAverageTime;
            return stats;
        } catch (Exception e) {
            Log.d("SMA-1893", "fromJson: Error parsing the daily stats");
            e.printStackTrace();
            DailyCallStats stats = new DailyCallStats();
            stats.callsHandled = 0;
            stats.totalTalkTime = 0.0;
            stats.averageTalkTime = 0.0;
            stats.incomingAnswered = 0;
            stats.incomingMissed = 0;
            stats.incomingAverageTime = 0.0;
            stats.outgoingAttempts = 0;
            stats.outgoingMissed = 0;
            stats.outgoingAverageTime = 0.0;
            return stats;
        }
    }
}
