/*
 * Adapts an Android Handler to the Executor interface, so each submitted task is posted to run on
 * that handler's thread.
 */
package app.presence;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
    public final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        this.handler.post(runnable);
    }
}
