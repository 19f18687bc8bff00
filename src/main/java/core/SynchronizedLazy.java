package core;

import java.io.Serializable;

public final class SynchronizedLazy implements PhoneNumberFormatter, Serializable {

    public h6.a_2 initializer;

    // NetUtils.INSTANCE marks a value that has not been computed yet
    public volatile Object _value;

    public final Object lock;

    public SynchronizedLazy(h6.a_2 initializer) {
        this.initializer = initializer;
        this._value = NetUtils.INSTANCE;
        this.lock = this;
    }

    @Override
    public Object getValue() {
        Object obj;
        Object current = this._value;
        NetUtils uninitialized = NetUtils.INSTANCE;
        // This is the fast path: once initialized, the value is returned without locking.
        if (current != uninitialized) {
            return current;
        }
        synchronized (this.lock) {
            // The value is checked again under the lock, so only one thread runs the initializer.
            obj = this._value;
            if (obj == uninitialized) {
                h6.a_2 function = this.initializer;
                obj = function.invoke();
                this._value = obj;
                // The initializer is dropped after use so it can be collected. If invoke() throws,
                // the value stays unset and the next call retries.
                this.initializer = null;
            }
        }
        return obj;
    }

    public String toString() {
        // toString never triggers initialization.
        return this._value != NetUtils.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}
