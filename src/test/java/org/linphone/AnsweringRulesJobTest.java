package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.RuleAdapter;
import app.callhistory.AnsweringRule;

import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.Map;

import server.Phone;
import server.Store;

/**
 * Answering rules: the list shows the server's rules in priority order; a rule dragged
 * below the next is reordered on the server; one opens with its details (its forward target as the
 * dial plan describes it) and is disabled there, which the list then shows; dragged back, the rule
 * is reordered again.
 */
@RunWith(RobolectricTestRunner.class)
public class AnsweringRulesJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void rulesAreReorderedOpenedAndDisabled() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        LinphoneActivity main = (LinphoneActivity) phone.current;
        main.findViewById(R.id.menu_answering_rules).performClick();
        RecyclerView list = rules();
        assertEquals("Business hours|Weekend|Default", titles(list));

        // A long press on Business hours, dragged below Weekend.
        drag(list, 0, 1);
        // Priorities count from 0 in list order. The server and the list are polled together
        // because the reorder reaches each at its own pace.
        assertTrue(phone.until(() -> "1".equals(priority("Business hours")) && "Weekend|Business hours|Default".equals(titles(list)), 10000));
        assertEquals("0", priority("Weekend"));
        // The Default row's rule has time frame "*", and it stays last.
        assertEquals("2", priority("*"));

        // Weekend opens with its details, once its forward target has been looked up in the dial
        // plan, whose description of it the details show.
        AnsweringRule weekend = (AnsweringRule) ((RuleAdapter) list.getAdapter()).getCurrentList().get(0);
        // The adapter's rule still holds the raw number until the dial-plan lookup replaces it.
        // Opening earlier would show the details without the description.
        assertTrue(phone.until(() -> !"2125550188".equals(weekend.ruleValues[0]), 5000));
        list.getChildAt(0).performClick();
        Dialog info = Sheets.open(phone, "answering_rule_info_fragment");
        String details = Sheets.texts(info);
        // The number is shown formatted as (212) 555-0188, not as the raw digits.
        assertTrue(details, details.startsWith("Enabled\nWeekend\nThe call will go to a phone number\nForward always\nForward to (212) 555-0188\n"));
        assertTrue(details, details.contains("Sunday\n12:00 AM to 11:59 PM\nSaturday\n12:00 AM to 11:59 PM\n"));

        // ... and is disabled on the server.
        ((Toolbar) info.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_enable_disable, 0);
        assertTrue(phone.until(() -> "no".equals(Store.text(rule("Weekend"), "enable")), 5000));
        assertEquals("yes", Store.text(rule("Business hours"), "enable"));

        // The list, opened again, shows it disabled.
        info.dismiss();
        // The dismiss has to finish before the list sheet can be opened again.
        phone.settle(200);
        main.findViewById(R.id.menu_answering_rules).performClick();
        RecyclerView again = rules();
        assertEquals("Weekend|Business hours|Default", titles(again));
        ImageView status = again.getChildAt(0).findViewById(R.id.ruleStatus);
        assertEquals(R.drawable.arl_status_disabled, Shadows.shadowOf(status.getDrawable()).getCreatedFromResId());
        // An enabled rule shows no status icon, but the view stays in the layout as INVISIBLE, not
        // GONE.
        assertEquals(View.INVISIBLE, again.getChildAt(2).findViewById(R.id.ruleStatus).getVisibility());

        // Business hours, dragged back above Weekend, is reordered again.
        drag(again, 1, -1);
        assertTrue(phone.until(() -> "0".equals(priority("Business hours")) && "Business hours|Weekend|Default".equals(titles(again)), 10000));
        assertEquals("1", priority("Weekend"));
    }

    /**
     * A long press on a row, dragged by rows (negative: up) and released. The moves before the last
     * keep the row inside the list, and the release follows the last at once: a row held beyond the
     * list's top or bottom (as one dragged onto the first row is) starts ItemTouchHelper's edge
     * scroll, which posts itself for every frame until the release, and Robolectric's looper, whose
     * every frame advances its clock, never idles while it runs.
     */
    private void drag(RecyclerView list, int row, int rows) {
        View held = list.getChildAt(row);
        float x = held.getWidth() / 2f;
        float y = held.getTop() + held.getHeight() / 2f;
        // Every event shares the down time, so the gesture is read as one continuous touch.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding 600 ms without moving turns the press into a long press, which starts the drag.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (int step = 1; step <= 6; step++) {
            // The 20 ms between moves gives each move its own frame.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Each move goes a further 0.2 rows, so the sixth reaches 1.2 rows, past the middle of
            // the neighbouring row.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + rows * step * held.getHeight() * 0.2f, 0));
        }
        // The release lands where the last move ended.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + rows * held.getHeight() * 1.2f, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private RecyclerView rules() {
        Dialog sheet = Sheets.open(phone, "answering_rule_fragment");
        RecyclerView list = sheet.findViewById(R.id.answering_rules_list);
        // The list fills asynchronously, so the caller waits until all three rules are bound.
        assertTrue(phone.until(() -> list.getChildCount() == 3, 10000));
        return list;
    }

    private static String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Titles are trimmed because the row text may carry surrounding whitespace.
            titles.append(i == 0 ? "" : "|").append(Sheets.texts(list.getChildAt(i).findViewById(R.id.ruleName)).trim());
        }
        return titles.toString();
    }

    private com.google.gson.JsonObject rule(String timeFrame) {
        // The read is filtered again to the exact time frame. get() fails the test if no rule
        // matches.
        return phone.server.store.read("answerrule", Map.of("user", "1001", "time_frame", timeFrame)).stream()
                .filter(rule -> Store.text(rule, "time_frame").equals(timeFrame)).findFirst().get();
    }

    private String priority(String timeFrame) {
        return Store.text(rule(timeFrame), "priority");
    }
}
