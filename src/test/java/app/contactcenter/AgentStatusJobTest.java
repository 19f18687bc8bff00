package app.contactcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import server.Phone;
import server.Store;

/**
 * Agent status and queues: the contact center shows the agent's status and its queues with
 * the agent's state in each; logging in to a queue and changing the status are stored on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentStatusJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void agentLogsInToAQueueAndChangesStatus() throws Exception {
        phone = new Phone().signedIn("1004@example.test").launch();
        assertTrue(phone.until(() -> "Online".equals(status("Support")) && "Offline".equals(status("Sales")), 20000));
        assertTrue(phone.until(() -> "Online".equals(chip()), 5000));
        // Each row shows how many of the queue's agents are available.
        assertEquals("2", ((TextView) row("Support").findViewById(R.id.cc_queue_agents)).getText().toString());

        // Log in to Sales from its row in My queues.
        row("Sales").findViewById(R.id.cc_queue_action).performClick();
        assertTrue(phone.until(() -> "available".equals(agent("3002", "entry_status")) && "Online".equals(status("Sales")), 10000));
        assertEquals("immediate", agent("3002", "entry_option"));

        // Pick a status on the sheet the status chip opens: the agent leaves the queues and clocks the status.
        phone.current.findViewById(R.id.chiproot).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.other_option).performClick();
        assertTrue(phone.until(() -> "Other".equals(chip()) && "Offline".equals(status("Support")) && "Offline".equals(status("Sales")), 10000));
        JsonObject subscriber = phone.server.store.read("subscriber", Map.of("user", "1004")).get(0);
        assertEquals("Other", Store.text(subscriber, "message"));
        // The agent log goes out beside the status update, so it may reach the server after the chip changes.
        assertTrue(phone.until(() -> phone.server.store.read("agentlog", Map.of("user", "1004")).size() == 1, 5000));
        List<JsonObject> clocked = phone.server.store.read("agentlog", Map.of("user", "1004"));
        assertEquals("Other", Store.text(clocked.get(0), "mode"));
        assertFalse(Store.text(clocked.get(0), "time").isEmpty());
        assertEquals("unavailable", agent("3001", "entry_status"));
        assertEquals("unavailable", agent("3002", "entry_status"));
    }

    private String agent(String queue, String field) {
        return Store.text(phone.server.store.read("agent", Map.of("device", "1004@example.test", "queue", queue)).get(0), field);
    }

    private String chip() {
        return ((TextView) phone.current.findViewById(R.id.chipstatus)).getText().toString();
    }

    private String status(String queue) {
        View row = row(queue);
        return row == null ? null : ((TextView) row.findViewById(R.id.cc_queue_status)).getText().toString();
    }

    // The My queues row whose title is the queue's description.
    private View row(String description) {
        View title = find(phone.current.getWindow().getDecorView(), description);
        while (title != null && title.getId() != R.id.cc_queue_row_layout) {
            title = title.getParent() instanceof View ? (View) title.getParent() : null;
        }
        return title;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
