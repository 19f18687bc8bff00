/*
 * Timer task that does no work itself: each run posts an EventDispatchTask, built with code 11 and
 * this task, onto CallUtils.mainHandler.
 */
package app.activity.listeners;

import java.util.TimerTask;

import app.calllog2.CallUtils;
import app.events.EventDispatchTask;

public final class MainThreadPostTask extends TimerTask {
    public final CallManager manager;

    public MainThreadPostTask(CallManager callManager) {
        this.manager = callManager;
    }

    public final void run() {
        CallUtils.mainHandler.post(new EventDispatchTask(11, this));
    }
}
