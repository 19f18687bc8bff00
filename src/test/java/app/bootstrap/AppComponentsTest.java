/*
 * Checks how AppComponents.parse reads a settings JSON object into a ParsedRecord, covering its
 * expiry, session limit, feature flags and on-demand upload values. It also checks which keys fall
 * back to defaults and that the features object is required.
 */
package app.bootstrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.domain.DomainManager;
import app.json.ParsedRecord;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppComponentsTest {

    @Test
    public void settingsJsonWithExpiryAndSession() throws JSONException {
        // expires_at becomes the timestamp as given. max_custom_exception_events 3 lands in
        // source.mode, collect_anrs sets collectAnrs, and the rate 2.5 and the backoff 30 fill
        // latitude and precision.
        JSONObject json = new JSONObject("{\"expires_at\":1700000000000,\"session\":{\"max_custom_exception_events\":3},"
                + "\"features\":{\"collect_anrs\":true},\"on_demand_upload_rate_per_minute\":2.5,\"on_demand_backoff_step_duration_seconds\":30}");
        ParsedRecord record = new AppComponents(0).parse(new DomainManager(0), json);
        assertEquals(1700000000000L, record.timestamp);
        assertEquals(3, record.source.mode);
        assertTrue(record.target.collectReports);
        assertTrue(record.target.collectAnrs);
        assertFalse(record.target.collectBuildIds);
        assertEquals(2.5, record.latitude, 0.0);
        // The JSON gives nothing for longitude, so 1.2 comes from a default, as does
        // collectReports being true.
        assertEquals(1.2, record.longitude, 0.0);
        assertEquals(30, record.precision);
    }

    @Test
    public void expiryFollowsCacheDurationAndSessionDefaults() throws JSONException {
        long before = System.currentTimeMillis();
        // Without expires_at, the expiry is the parse time plus cache_duration: 60 seconds is
        // 60000 ms, so it must fall between the two clock readings plus that amount. Without a
        // session object, the mode defaults to 8.
        ParsedRecord record = new AppComponents(0).parse(new DomainManager(0), new JSONObject("{\"cache_duration\":60,\"features\":{}}"));
        long after = System.currentTimeMillis();
        assertTrue(record.timestamp >= before + 60000L && record.timestamp <= after + 60000L);
        assertEquals(8, record.source.mode);
    }

    @Test(expected = JSONException.class)
    public void featuresAreRequired() throws JSONException {
        // A missing features object throws JSONException rather than falling back to a default.
        new AppComponents(0).parse(new DomainManager(0), new JSONObject("{\"cache_duration\":60}"));
    }
}
