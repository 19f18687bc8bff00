/*
 * Thread factory that gives each new thread a unique, numbered name built from poolName. It passes
 * itself to the thread so that run can read the daemon flag.
 */
package executor;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final boolean daemon;
    public final String poolName;
    public int threadCount;

    public NamedThreadFactory(String poolName, boolean daemon) {
        this.poolName = poolName;
        this.daemon = daemon;
    }

    @Override
    public final synchronized Thread newThread(Runnable runnable) {
        TaskThread thread;

        thread = new TaskThread(this, runnable, "glide-" + poolName + "-thread-" + this.threadCount);
        this.threadCount++;
        return thread;
    }
}
