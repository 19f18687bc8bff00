/*
 * Thread-safe lazy value using double-checked locking: an unlocked read of the volatile field
 * returns a computed value, and otherwise the initializer runs under the instance's own monitor at
 * most once.
 */
package core;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

import java.io.Serializable;

public final class SynchronizedLazy implements Lazy, Serializable {

    public Function0 initializer;

    // UNINITIALIZED_VALUE.INSTANCE marks a value that has not been computed yet
    public volatile Object _value;

    public final Object lock;

    public SynchronizedLazy(Function0 initializer) {
        this.initializer = initializer;
        // The marker value stays in place until the initializer returns, so if the initializer
        // throws, the next call tries again.
        this._value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = this;
    }

    @Override
    public Object getValue() {
        Object obj;
        Object current = this._value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (current != uninitialized) {
            return current;
        }
        synchronized (this.lock) {
            // Re-read under the lock, so a thread that waited sees the value another thread
            // already computed and does not run the initializer twice.
            obj = this._value;
            if (obj == uninitialized) {
                Function0 function = this.initializer;
                obj = function.invoke();
                this._value = obj;
                // Dropped after use so whatever it captured can be collected; it is never needed
                // again once _value is set.
                this.initializer = null;
            }
        }
        return obj;
    }

    @Override
    public boolean isInitialized() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE;
    }

    public String toString() {
        // Calls getValue only once a value exists, so toString never triggers the initializer.
        return this._value != UNINITIALIZED_VALUE.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
