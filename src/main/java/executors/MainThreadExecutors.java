/*
 * Bundles a main-thread Handler, an executor that posts to it, and a serial executor over the
 * given ExecutorService, which is also exposed as a coroutine dispatcher.
 */
package executors;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

import androidx.work.impl.utils.SerialExecutorImpl;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public final class MainThreadExecutors {

    public final Handler mainHandler;

    public final ExecutorAdapter mainThreadExecutor;
    public final SerialExecutorImpl backgroundExecutor;
    public final CoroutineDispatcher sequentialExecutor;

    public MainThreadExecutors(ExecutorService executorService) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.mainThreadExecutor = new ExecutorAdapter(0, this);
        // Created before sequentialExecutor, which wraps it, so the dispatcher and execute share
        // one serial queue.
        this.backgroundExecutor = new SerialExecutorImpl(executorService);
        this.sequentialExecutor = ExecutorsKt.from(this.backgroundExecutor);
    }

    /**
     * Runs the task on the serial background executor, not on the main thread.
     */
    public final void execute(Runnable runnable) {
        this.backgroundExecutor.execute(runnable);
    }
}
