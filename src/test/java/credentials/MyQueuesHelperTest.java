/*
 * Checks how CallQueue.fromJson reads a queue record, including the agent's own entry. It also
 * checks how MyQueuesHelper decides from the list in its live data whether the user is available.
 * The helper reads whatever list is set on queuesLiveData, so the test sets values directly and
 * runs the check after each one.
 */
package credentials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import app.callcenter.model.CallQueue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyQueuesHelperTest {

    private static CallQueue queue(String json) throws Exception {
        return CallQueue.fromJson(new JSONObject(json));
    }

    @Test
    public void queuesParseWithTheirAgentEntry() throws Exception {
        // The auto_logout value given as the text yes is read as true, and the count is read as a
        // number.
        CallQueue sales = queue("{\"queue_name\":\"Sales\",\"domain\":\"example.com\",\"auto_logout\":\"yes\",\"agent_available_count\":2,"
                + "\"agent\":{\"stat\":\"available\",\"entry_option\":\"manual\"}}");
        assertEquals("Sales", sales.name);
        assertTrue(sales.autoLogout);
        assertEquals(2, sales.availableAgentCount);
        assertEquals("available", sales.agent.stat);
        // A count that is not a number spoils the whole entry.
        assertNull(queue("{\"queue_name\":\"Support\",\"agent_available_count\":\"many\"}").name);
    }

    @Test
    public void agentIsAvailableWhenOneQueueIsAvailableOrImmediate() throws Exception {
        MyQueuesHelper helper = new MyQueuesHelper();
        // The field is cast to MutableLiveData so the test can set the list itself; setValue needs
        // the main thread, which the Robolectric runner provides.
        MutableLiveData queues = (MutableLiveData) helper.queuesLiveData;
        CallQueue away = queue("{\"queue_name\":\"A\",\"agent\":{\"stat\":\"offline\",\"entry_option\":\"manual\"}}");
        CallQueue immediate = queue("{\"queue_name\":\"B\",\"agent\":{\"stat\":\"offline\",\"entry_option\":\"immediate\"}}");
        queues.setValue(Arrays.asList(away));
        // With only an offline, manual-entry queue the user counts as unavailable. Adding a queue
        // whose entry option is immediate makes the check true, even though that agent is also
        // offline.
        assertFalse(helper.checkUserAvailabilityInAllQueues());
        queues.setValue(Arrays.asList(away, immediate));
        assertTrue(helper.checkUserAvailabilityInAllQueues());
    }
}
