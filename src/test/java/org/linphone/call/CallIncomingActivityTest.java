/*
 * Checks how the incoming-call screen labels a call by its queue: each test fills the activity's
 * queues list, passes a queue address to showQueueName and reads the label it wrote into
 * statusText.
 */
package org.linphone.call;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.callcenter.model.CallQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallIncomingActivityTest {

    /**
     * Builds a queue with only a name and a description set; a null description stands for a queue
     * that has none.
     */
    private static CallQueue queue(String name, String description) {
        CallQueue queue = new CallQueue();
        queue.name = name;
        queue.description = description;
        return queue;
    }

    /**
     * A new TextView is set on each call, so the text read back holds only what showQueueName
     * wrote for this address; tests check just its ending.
     */
    private static String queueLabel(CallIncomingActivity activity, String queueAddress) {
        activity.statusText = new TextView(activity);
        activity.showQueueName(queueAddress);
        return activity.statusText.getText().toString();
    }

    @Test
    public void queueAddressIsShownByTheMatchingQueuesDescription() {
        CallIncomingActivity activity = Robolectric.buildActivity(CallIncomingActivity.class).get();
        activity.queues.add(queue("support", null));
        activity.queues.add(queue("sales", "Sales line"));
        assertTrue(queueLabel(activity, "sales@acme.example").endsWith("Queue Sales line"));
        // A queue without a description never names the call; the bare queue user is shown
        assertTrue(queueLabel(activity, "support@acme.example").endsWith("Queue support"));
    }

    @Test
    public void withoutLoadedQueuesTheWholeAddressIsShown() {
        // The activity is only built, never created, and nothing is added to queues, so the test
        // expects the label to carry the whole address.
        CallIncomingActivity activity = Robolectric.buildActivity(CallIncomingActivity.class).get();
        assertTrue(queueLabel(activity, "sales@acme.example").endsWith("Queue sales@acme.example"));
    }
}
