package v6;

// Runs its tasks one at a time, in order, on a coroutine dispatcher (one worker, DispatchTask 9,
// drains the queue and hands the thread back after a batch).

import java.util.ArrayDeque;

import app.dispatch.DispatchTask;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineDispatcher;

public final class TaskQueue {
    public final CoroutineDispatcher executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private boolean working;

    public TaskQueue(CoroutineDispatcher executor) {
        this.executor = executor;
    }

    public void execute(Runnable task) {
        synchronized (tasks) {
            // While a worker runs, new tasks only queue, and the running worker reaches them
            // through pollTask.
            if (working) {
                tasks.add(task);
                return;
            }
            // The first task skips the queue and goes straight to the one worker started outside
            // the lock.
            working = true;
        }
        executor.dispatch(EmptyCoroutineContext.INSTANCE, new DispatchTask(this, 9, task));
    }

    /** The next task, or null when the queue is empty (the worker then stops). */
    public Runnable pollTask() {
        synchronized (tasks) {
            Runnable next = tasks.poll();
            if (next == null) {
                // The flag is cleared under the same lock as the poll, so a task added after an
                // empty poll starts a new worker.
                working = false;
            }
            return next;
        }
    }
}
