package app.presence;

import android.os.Handler;

public final class HandlerNotifier implements b_2 {
    public final h_2 manager;

    public HandlerNotifier(h_2 manager) {
        this.manager = manager;
    }

    @Override
    public final void a(boolean value) {
        Handler handler = this.manager.n;
        // Message code 1 carries the flag so the handler processes it on its own thread.
        handler.sendMessage(handler.obtainMessage(1, Boolean.valueOf(value)));
    }
}
