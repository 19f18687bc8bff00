/*
 * Runs one of three socket steps chosen by action. Action 0 sends a ping packet and passes a
 * follow-up task with it. Action 1 starts closing when readyState is 1 or 2, and first waits for
 * pending packets to drain or for an upgrade probe before the closing task runs. Any other action
 * opens the first listed transport, or schedules task 24 on the next tick when no transport is
 * listed.
 */
package app.events;

import app.answering.TaskRunnable;
import app.chat.tasks.ChatTaskRunner;

import app.socket.DrainCallback;
import app.socket.ProbeCallback;

import io.socket.emitter.Emitter;

import io.socket.engineio.parser.Packet;

import io.socket.thread.EventThread;

import android.support.v4.media.e_2;

import java.util.ArrayList;

public final class TransportTask
implements Runnable {
    public final int action;
    public final SocketTarget socket;

    public TransportTask(SocketTarget socketTarget, int n) {
        this.action = n;
        this.socket = socketTarget;
    }

    @Override
    public final void run() {
        int n = this.action;
        SocketTarget socketTarget = this.socket;
        switch (n) {
            default: {
                ArrayList transportNames = socketTarget.transportNames;
                // With no transport names there is nothing to open, so the work goes to task 24
                // and the empty list is never indexed.
                if (transportNames.size() == 0) {
                    EventThread.nextTick(new ChatTaskRunner(this, 24, socketTarget));
                    return;
                }
                String name = (String)transportNames.get(0);
                socketTarget.readyState = 1;
                Transport eventEmitter = socketTarget.createTransport(name);
                SocketTarget.setTransport(socketTarget, eventEmitter);
                EventThread.exec(new EmitterTask(eventEmitter, 0));
                return;
            }
            case 1: {
                // Only states 1 and 2 go on to the close sequence. Any other state returns with
                // nothing changed.
                if (socketTarget.readyState == 1) break;
                if (socketTarget.readyState != 2) return;
                break;
            }
            case 0: {
                TaskRunnable taskRunnable = new TaskRunnable(29, this);
                socketTarget.sendPacket(new Packet("ping", null), taskRunnable);
                return;
            }
        }
        // State 3 is set before any waiting begins, so it already holds while the drain or probe
        // is pending.
        socketTarget.readyState = 3;
        ChatTaskRunner object = new ChatTaskRunner(this, 25, socketTarget);
        Emitter.Listener[] eventHandlerArray = new Emitter.Listener[1];
        eventHandlerArray[0] = new ProbeCallback(this, socketTarget, eventHandlerArray, object, 1);
        e_2 probeTask = new e_2(this, socketTarget, eventHandlerArray, 20);
        // Pending packets come first and the close waits for a single drain event. Otherwise, if
        // an upgrade is in progress, the probe task runs. Only when neither applies does the close
        // task run at once.
        if (socketTarget.pendingPackets.size() > 0) {
            socketTarget.once("drain", new DrainCallback(this, probeTask, object, 2));
            return;
        }
        if (socketTarget.upgrading) {
            probeTask.run();
            return;
        }
        object.run();
    }
}
