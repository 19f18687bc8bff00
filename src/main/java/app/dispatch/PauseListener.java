package app.dispatch;

// While the polling transport pauses: the running poll (kind 0) or write (kind 1) has ended; the
// last of them to end runs the pause's completion.

import io.socket.emitter.Emitter;

public final class PauseListener implements Emitter.Listener {
    /**
     * pending is shared by both listeners of one pause and counts how many of poll and write are
     * still running.
     */
    public final int[] pending;
    public final Runnable onPaused;
    public final int kind;

    public PauseListener(int[] pending, Runnable onPaused, int kind) {
        this.pending = pending;
        this.onPaused = onPaused;
        this.kind = kind;
    }

    @Override
    public void call(Object... args) {
        PollingTransport.logger.fine(kind == 0 ? "pre-pause polling complete" : "pre-pause writing complete");
        // Only the listener that brings the count to zero runs onPaused, so it runs once per
        // pause.
        if (--pending[0] == 0) {
            onPaused.run();
        }
    }
}
