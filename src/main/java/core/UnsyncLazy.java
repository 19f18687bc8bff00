package core;

import java.io.Serializable;

/**
 * There is no locking. Concurrent callers may each run the initializer and overwrite each other's
 * value.
 */
public final class UnsyncLazy implements PhoneNumberFormatter, Serializable {

    public h6.a_2 initializer;

    public Object value;

    @Override
    public Object getValue() {
        if (this.value == NetUtils.INSTANCE) {
            h6.a_2 function = this.initializer;
            this.value = function.invoke();
            // If invoke() throws, the value stays unset and the next call retries.
            this.initializer = null;
        }
        return this.value;
    }

    public String toString() {
        return this.value != NetUtils.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
