/*
 * Parses a rollout assignment from a JSON string into a Rollout. It also exposes a JSON
 * DataEncoder that serialises both RolloutParser and Rollout through the shared RolloutEncoder
 * instance. All five keys are required, and a missing key or a non-numeric templateVersion throws
 * JSONException.
 */
package rollout;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.json.JsonDataEncoderBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RolloutParser {
    public static final DataEncoder REGISTRY;

    static {
        JsonDataEncoderBuilder registryBuilder = new JsonDataEncoderBuilder();
        RolloutEncoder encoder = RolloutEncoder.INSTANCE;
        registryBuilder.registerEncoder(RolloutParser.class, encoder);
        registryBuilder.registerEncoder(Rollout.class, encoder);
        REGISTRY = registryBuilder.build();
    }

    public static Rollout parseRollout(String str) throws JSONException {
        JSONObject jSONObject = new JSONObject(str);
        String string = jSONObject.getString("rolloutId");
        String string2 = jSONObject.getString("parameterKey");
        String string3 = jSONObject.getString("parameterValue");
        String string4 = jSONObject.getString("variantId");
        long j6 = jSONObject.getLong("templateVersion");
        // parameter values are capped at 256 characters
        if (string3.length() > 256) {
            // For example, a 300-character value keeps indices 0 to 255, while values of 256
            // characters or fewer pass unchanged.
            string3 = string3.substring(0, 256);
        }
        return new Rollout(j6, string, string2, string3, string4);
    }
}
