/*
 * Maps an OpenTelemetry AttributeKey to its string key name, for use as a Function.
 */
package attributekey;

import io.opentelemetry.api.common.AttributeKey;

import java.util.function.Function;

public final class AttributeKeyNameMapper implements Function {
    @Override
    public final Object apply(Object key) {
        return ((AttributeKey) key).getKey();
    }
}
