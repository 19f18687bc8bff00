/*
 * Forwards background-state changes from BackgroundDetector to a Handler as message code 1
 * carrying the state as a Boolean, to be handled on that Handler's thread.
 */
package app.presence;

import android.os.Handler;

import com.google.android.gms.common.api.internal.BackgroundDetector;

public final class HandlerNotifier implements BackgroundDetector.BackgroundStateChangeListener {
    public final Handler manager;

    public HandlerNotifier(Handler manager) {
        this.manager = manager;
    }

    @Override
    public final void onBackgroundStateChanged(boolean value) {
        Handler handler = this.manager;
        handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(value)));
    }
}
