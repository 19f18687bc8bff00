/*
 * Drives the contact-center queue screen end to end under Robolectric, against the test server
 * that Phone wraps. It signs in and opens a queue row, then checks three tabs in turn: callers
 * added and removed by socket events, the agents, and the statistics summary fields. Last, it
 * leaves the screen and counts adapter change notifications to show that the callers list stops
 * refreshing once its view is gone. Every wait polls with phone.until and a timeout in
 * milliseconds instead of sleeping for a fixed time.
 */
package app.contactcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueDetailsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import server.CallCenterActions;
import server.Phone;

/**
 * Queue details: a queue opens on the callers waiting (following the socket's queue
 * events), its agents and the agent's statistics in it, as the server works them out.
 */
@RunWith(RobolectricTestRunner.class)
public class QueueDetailsJobTest {
    private Phone phone;

    @After
    public void close() {
        // Null when launch threw before the field was assigned, so close is skipped in that case.
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void queueOpensOnCallersAgentsAndStatistics() throws Exception {
        phone = new Phone().signedIn("1004@example.test").launch();
        // The queue list loads asynchronously. until polls the predicate for up to 20000 ms and
        // returns false on timeout, which fails the assert.
        assertTrue(phone.until(() -> Phone.find(phone.current.getWindow().getDecorView(), "Support") != null, 20000));
        View row = Phone.find(phone.current.getWindow().getDecorView(), "Support");
        // find can return an inner view that holds the text. Climbing the parents to the row
        // layout makes the click land on the clickable row.
        while (row.getId() != R.id.cc_queue_row_layout) {
            row = (View) row.getParent();
        }
        row.performClick();

        // The caller already waiting, then one joining and one leaving as the socket tells.
        assertTrue(phone.until(() -> shows("Callers (1)") && shows("Erin Evans"), 15000));
        // The join event gives the queue, a new session id, a name and a number. The count label
        // must then go from 1 to 2.
        CallCenterActions.callerJoins(phone.server, "3001", "q-3001-2", "Frank Ford", "2125550102");
        assertTrue(phone.until(() -> shows("Callers (2)") && shows("Frank Ford"), 10000));
        // The caller is removed by session id. Afterwards the count is back to 1 and the first
        // waiting caller's name is gone.
        CallCenterActions.callerLeaves(phone.server, "q-3001-1");
        assertTrue(phone.until(() -> shows("Callers (1)") && !shows("Erin Evans"), 10000));

        TabLayout tabs = phone.current.findViewById(R.id.contact_details_tabs);
        // Tab 1 is the agents tab and tab 2 is the statistics tab. Clicking the tab's view goes
        // through the same path as a tap.
        tabs.getTabAt(1).view.performClick();
        assertTrue(phone.until(() -> shows("Agents (2)") && shows("Bob Brown") && shows("Dave Davis"), 10000));

        // Today's figures in this queue: two answered calls of 180 s and 60 s, one missed.
        tabs.getTabAt(2).view.performClick();
        // instance is static, so the view is taken once and then polled until the loaded
        // statistics become visible.
        View details = QueueDetailsFragment.instance.getView();
        assertTrue(phone.until(() -> details.findViewById(R.id.layout_stats_content).getVisibility() == View.VISIBLE, 10000));
        assertEquals("2", text(details, R.id.caller_summary_call_count));
        // Worked example: 180 s + 60 s = 240 s, shown as 00:04:00 in HH:MM:SS. The average is 240
        // / 2 = 120 s, shown as 00:02:00. The missed call is not in the count of 2.
        assertEquals("00:04:00", text(details, R.id.caller_summary_talk_total));
        assertEquals("00:02:00", text(details, R.id.caller_summary_talk_avg));
        assertEquals("2", text(details, R.id.caller_summary_inbound_call_count));
        assertEquals("0", text(details, R.id.caller_summary_outbound_call_count));

        // Back on the queues, the closed callers list stops counting its waiting times.
        QueueCallersFragment callers = (QueueCallersFragment) QueueDetailsFragment.instance.getChildFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof QueueCallersFragment).findFirst().get();
        // The callers fragment was fetched while the details screen was still up, so the test
        // keeps a handle on it after going back.
        phone.current.onBackPressed();
        // getView becomes null once the fragment's view is destroyed; from then on, no refresh
        // should happen.
        assertTrue(phone.until(() -> callers.getView() == null, 10000));
        // A single-element array lets the anonymous observer increment a captured local.
        int[] rebinds = {0};
        callers.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                rebinds[0]++;
            }
        });
        // Advances the main looper's clock by three seconds, which runs any scheduled ticks. A
        // waiting-time refresh through notifyDataSetChanged would reach onChanged and raise the
        // count above zero.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(0, rebinds[0]);
    }

    /**
     * True when any view under the window's decor shows the text.
     */
    private boolean shows(String text) {
        return Phone.find(phone.current.getWindow().getDecorView(), text) != null;
    }

    /**
     * Reads the text of a TextView found by id under root. An id that is not present gives a
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
