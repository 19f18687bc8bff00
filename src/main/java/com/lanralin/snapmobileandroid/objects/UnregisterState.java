/*
 * Holds one process-wide unregistered flag. getInstance creates it lazily and sets the flag to
 * true on first use, and setUnregistered logs each change.
 */
package com.lanralin.snapmobileandroid.objects;

import android.util.Log;

public final class UnregisterState {
    public static UnregisterState INSTANCE;

    public boolean unregistered;

    /**
     * The int argument is ignored; this constructor only starts the flag as true.
     */
    public UnregisterState(int i) {
        unregistered = true;
    }

    public static UnregisterState getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UnregisterState();
            INSTANCE.unregistered = true;
        }
        return INSTANCE;
    }

    public void setUnregistered(boolean flag) {
        Log.d("com.lanralin.snapmobileandroid.objects.F", "setUnRegister: " + flag);
        unregistered = flag;
    }

    public UnregisterState() {
    }
}
