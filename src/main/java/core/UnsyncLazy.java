/*
 * Lazy value with no locking and no volatile field: the first getValue runs the initializer,
 * caches the result, and drops the initializer.
 */
package core;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

import java.io.Serializable;

public final class UnsyncLazy implements Lazy, Serializable {

    /**
     * Must be set before the first getValue, since that call invokes it directly.
     */
    public Function0 initializer;

    public Object value = UNINITIALIZED_VALUE.INSTANCE;

    @Override
    public Object getValue() {
        if (this.value == UNINITIALIZED_VALUE.INSTANCE) {
            Function0 function = this.initializer;
            this.value = function.invoke();
            this.initializer = null;
        }
        return this.value;
    }

    @Override
    public boolean isInitialized() {
        return this.value != UNINITIALIZED_VALUE.INSTANCE;
    }

    public String toString() {
        // Calls getValue only after initialization, so printing never runs the initializer.
        return this.value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
