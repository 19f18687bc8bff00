/*
 * Checks MultiReceiver, built with 1 around a WorkManager BatteryNotLowTracker. Battery-low and
 * battery-okay broadcasts set the tracker's state, and an unrelated action leaves the state alone.
 */
package app.ui4;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.constraints.trackers.BatteryNotLowTracker;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiReceiverTest {

    @Test
    public void batteryBroadcastsSetTheTrackerStateAndOthersLeaveIt() {
        Context context = RuntimeEnvironment.getApplication();
        // The executor runs each task in place, so the tracker's state can be read right after
        // onReceive returns.
        BatteryNotLowTracker tracker = new BatteryNotLowTracker(context, new WorkManagerTaskExecutor(Runnable::run));
        MultiReceiver receiver = new MultiReceiver(1, tracker);
        receiver.onReceive(context, new Intent("android.intent.action.BATTERY_LOW"));
        assertEquals(Boolean.FALSE, tracker.getState());
        receiver.onReceive(context, new Intent("android.intent.action.DEVICE_STORAGE_OK"));
        // A storage broadcast is not a battery action, so the state stays false from the
        // battery-low step.
        assertEquals(Boolean.FALSE, tracker.getState());
        receiver.onReceive(context, new Intent("android.intent.action.BATTERY_OKAY"));
        // Battery okay flips the state to true, showing the receiver acts on both battery actions.
        assertEquals(Boolean.TRUE, tracker.getState());
    }
}
