package app.queue.listeners;

/**
 * Marks the screen that handles a tap on a queue row of QueueAdapter (the agent's queue list).
 */
public interface QueueActions {
}
