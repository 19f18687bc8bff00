/*
 * Checks that a rollout parsed from JSON keeps at most 256 characters of parameterValue and that
 * REGISTRY.encode writes every field back under the same keys.
 */
package rollout;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RolloutParserTest {

    @Test
    public void parsedRolloutIsCappedAndEncodesBackToTheSameKeys() throws Exception {
        StringBuilder longValue = new StringBuilder();
        // 300 characters cycling a to z: longer than the 256 cap, and since no character repeats
        // within 26 positions, comparing with substring(0, 256) shows that the first characters
        // are the ones kept.
        for (int i = 0; i < 300; i++) {
            longValue.append((char) ('a' + i % 26));
        }
        String json = new JSONObject().put("rolloutId", "rollout_1").put("parameterKey", "color")
                .put("parameterValue", longValue.toString()).put("variantId", "control")
                .put("templateVersion", 42L).toString();

        Rollout rollout = RolloutParser.parseRollout(json);

        assertEquals(256, rollout.parameterValue.length());
        // The parsed rollout is encoded, not the input JSON, so the cut value comes back;
        // templateVersion 42 is read back as a long.
        JSONObject encoded = new JSONObject(RolloutParser.REGISTRY.encode(rollout));
        assertEquals("rollout_1", encoded.getString("rolloutId"));
        assertEquals("color", encoded.getString("parameterKey"));
        assertEquals(longValue.substring(0, 256), encoded.getString("parameterValue"));
        assertEquals("control", encoded.getString("variantId"));
        assertEquals(42L, encoded.getLong("templateVersion"));
    }
}
