/*
 * An Executor whose target depends on mode: mode 0 posts to the main handler of a
 * MainThreadExecutors, and any other mode forwards to an Executor.
 */
package executors;

import java.util.concurrent.Executor;

public final class ExecutorAdapter implements Executor {
    public final int mode;
    /**
     * Holds a MainThreadExecutors in mode 0 and an Executor otherwise; a wrong type fails only
     * when execute casts it.
     */
    public final Object mainThreadExecutor;

    public ExecutorAdapter(int mode, Object target) {
        this.mode = mode;
        this.mainThreadExecutor = target;
    }

    // Mode 0 posts to the main thread handler; any other mode delegates the task.
    @Override
    public final void execute(Runnable runnable) {
        switch (this.mode) {
            case 0:
                ((MainThreadExecutors) this.mainThreadExecutor).mainHandler.post(runnable);
                return;
            default:
                ((Executor) this.mainThreadExecutor).execute(runnable);
                return;
        }
    }
}
