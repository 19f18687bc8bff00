/*
 * ExecutorService that forwards every call unchanged to one wrapped ThreadPoolExecutor and returns
 * exactly what that pool returns. Lifecycle, submission, bulk invocation and toString all pass
 * straight through, so this class adds no queueing or state of its own.
 */
package executor;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class DelegatingExecutorService implements ExecutorService {
    /**
     * Ten seconds in milliseconds (10000), computed once in the static block.
     */
    public static final long KEEP_ALIVE_MILLIS;
    /**
     * Volatile, so a write made on one thread is visible to reads on other threads.
     */
    public static volatile int instanceCount;

    static {
        TimeUnit timeUnit = TimeUnit.SECONDS;
        KEEP_ALIVE_MILLIS = timeUnit.toMillis(10);
    }

    /**
     * Declared as ExecutorService but always a ThreadPoolExecutor, since the only constructor
     * takes one, and it is never reassigned.
     */
    public final ExecutorService delegate;

    public DelegatingExecutorService(ThreadPoolExecutor threadPoolExecutor) {
        this.delegate = threadPoolExecutor;
    }

    @Override
    public final boolean awaitTermination(long timeout, TimeUnit timeUnit) throws InterruptedException {
        return this.delegate.awaitTermination(timeout, timeUnit);
    }

    @Override
    public final void execute(Runnable runnable) {
        this.delegate.execute(runnable);
    }

    @Override
    public final boolean isShutdown() {
        return this.delegate.isShutdown();
    }

    @Override
    public final boolean isTerminated() {
        return this.delegate.isTerminated();
    }

    @Override
    public final void shutdown() {
        // Already queued tasks still run; only new submissions are rejected after this call.
        this.delegate.shutdown();
    }

    @Override
    public final List<Runnable> shutdownNow() {
        // Interrupts running workers and returns the queued tasks that never started.
        return this.delegate.shutdownNow();
    }

    @Override
    public final String toString() {
        // Reports the wrapped pool's state rather than this wrapper's identity.
        return this.delegate.toString();
    }

    @Override
    public final Future<?> submit(Runnable runnable) {
        return this.delegate.submit(runnable);
    }

    @Override
    public final <T> Future<T> submit(Callable<T> callable) {
        return this.delegate.submit(callable);
    }

    @Override
    public final <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> collection) throws InterruptedException {
        return this.delegate.invokeAll(collection);
    }

    @Override
    public final <T> T invokeAny(Collection<? extends Callable<T>> collection) throws InterruptedException, ExecutionException {
        // The delegate already returns T; if no task completes normally, its ExecutionException
        // propagates to the caller.
        return (T) this.delegate.invokeAny(collection);
    }

    @Override
    public final <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> collection, long timeout, TimeUnit timeUnit) throws InterruptedException {
        return this.delegate.invokeAll(collection, timeout, timeUnit);
    }

    @Override
    public final <T> T invokeAny(Collection<? extends Callable<T>> collection, long timeout, TimeUnit timeUnit) throws InterruptedException, ExecutionException, TimeoutException {
        // Same as the untimed form, but a TimeoutException is thrown if no task finishes within
        // the given time.
        return (T) this.delegate.invokeAny(collection, timeout, timeUnit);
    }

    @Override
    public final <T> Future<T> submit(Runnable runnable, T result) {
        return this.delegate.submit(runnable, result);
    }
}
