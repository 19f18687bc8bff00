/*
 * Holds one rollout's five values, all final and set only by the constructor. RolloutEncoder
 * writes them out under keys that match these field names.
 */
package rollout;

/**
 * One rollout assignment read from rollout JSON: the value object behind RolloutParser.
 */
public final class Rollout extends RolloutParser {
    public final long templateVersion;
    public final String rolloutId;
    public final String parameterKey;
    public final String parameterValue;
    public final String variantId;

    public Rollout(long templateVersion, String rolloutId, String parameterKey, String parameterValue, String variantId) {
        this.templateVersion = templateVersion;
        this.rolloutId = rolloutId;
        this.parameterKey = parameterKey;
        this.parameterValue = parameterValue;
        this.variantId = variantId;
    }
}
