package app.background;

// The worker of a background job: whether it has started or was cancelled, the job it runs, and
// where its result is handed when it ends.

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MediaSessionCallback {
    /**
     * Both flags are atomic, so any thread can read and set them without a lock.
     */
    public final AtomicBoolean running = new AtomicBoolean();
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * The job this worker runs.
     */
    public final Runnable helper;

    protected MediaSessionCallback(Runnable helper) {
        this.helper = helper;
    }

    /** Called once the job has run (or failed), with its result. */
    public abstract void finish(Object result);
}
