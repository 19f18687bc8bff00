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
 * Job 21, answering rules: the list shows the server's rules in priority order; a rule dragged
 * below the next is reordered on the server; one opens with its details and is disabled there,
 * which the list then shows.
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
        View first = list.getChildAt(0);
        float x = first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        for (int step = 1; step <= 10; step++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + step * first.getHeight() * 0.15f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(phone.until(() -> "1".equals(priority("Business hours")) && "Weekend|Business hours|Default".equals(titles(list)), 10000));
        assertEquals("0", priority("Weekend"));
        assertEquals("2", priority("*"));

        // Weekend opens with its details.
        list.getChildAt(0).performClick();
        Dialog info = Sheets.open(phone, "answering_rule_info_fragment");
        String details = Sheets.texts(info);
        assertTrue(details, details.startsWith("Enabled\nWeekend\nThe call will go to a phone number\nForward always\n"));
        assertTrue(details, details.contains("Sunday\n12:00 AM to 11:59 PM\nSaturday\n12:00 AM to 11:59 PM\n"));

        // ... and is disabled on the server.
        ((Toolbar) info.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_enable_disable, 0);
        assertTrue(phone.until(() -> "no".equals(Store.text(rule("Weekend"), "enable")), 5000));
        assertEquals("yes", Store.text(rule("Business hours"), "enable"));

        // The list, opened again, shows it disabled.
        info.dismiss();
        phone.settle(200);
        main.findViewById(R.id.menu_answering_rules).performClick();
        RecyclerView again = rules();
        assertEquals("Weekend|Business hours|Default", titles(again));
        ImageView status = again.getChildAt(0).findViewById(R.id.ruleStatus);
        assertEquals(R.drawable.arl_status_disabled, Shadows.shadowOf(status.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, again.getChildAt(2).findViewById(R.id.ruleStatus).getVisibility());
    }

    private RecyclerView rules() {
        Dialog sheet = Sheets.open(phone, "answering_rule_fragment");
        RecyclerView list = sheet.findViewById(R.id.answering_rules_list);
        assertTrue(phone.until(() -> list.getChildCount() == 3, 10000));
        return list;
    }

    private static String titles(RecyclerView list) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.append(i == 0 ? "" : "|").append(Sheets.texts(list.getChildAt(i).findViewById(R.id.ruleName)).trim());
        }
        return titles.toString();
    }

    private com.google.gson.JsonObject rule(String timeFrame) {
        return phone.server.store.read("answerrule", Map.of("user", "1001", "time_frame", timeFrame)).stream()
                .filter(rule -> Store.text(rule, "time_frame").equals(timeFrame)).findFirst().get();
    }

    private String priority(String timeFrame) {
        return Store.text(rule(timeFrame), "priority");
    }
}
