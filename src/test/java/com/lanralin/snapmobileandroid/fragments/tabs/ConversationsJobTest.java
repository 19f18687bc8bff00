package com.lanralin.snapmobileandroid.fragments.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.robolectric.RobolectricTestRunner;

import server.Phone;

/**
 * Job 11, conversations: the chat tab lists the user's conversations newest first with their last
 * message; a tapped one shows its messages, and scrolling up loads the older page.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationsJobTest {
    private static final String BOB = "69ca51bd2bd5dc09559b86886e5f5286";
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void listOpenAndOlderPage() throws Exception {
        phone = new Phone().signedIn("1001@example.test");
        OtherUser bob = new OtherUser(phone, "1002@example.test");
        for (int i = 1; i <= 50; i++) {
            bob.post("object=message&action=create&domain=example.test&user=1002&type=chat&destination=1001&session_id=" + BOB + "&message=Note+" + i);
        }
        phone.launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && TabFragment.tabLayout != null, 20000));
        TabFragment.tabLayout.getTabAt(TabFragment.groupsTab).view.performClick();
        assertTrue(phone.until(() -> ChatAndSMSFragment.instance != null && ChatAndSMSFragment.instance.adapter.getItemCount() == 3, 10000));
        RecyclerView list = ChatAndSMSFragment.instance.recyclerView;
        assertTrue(phone.until(() -> list.findViewHolderForAdapterPosition(2) != null, 5000));
        // Newest first, each with its last message.
        assertTrue(text(list.findViewHolderForAdapterPosition(0).itemView).contains("Note 50"));
        assertTrue(text(list.findViewHolderForAdapterPosition(1).itemView).contains("Thanks Carol"));
        assertTrue(text(list.findViewHolderForAdapterPosition(2).itemView).contains("Your order has shipped"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(phone.until(() -> ChatAndSMSDetailsFragment.instance != null && ChatAndSMSDetailsFragment.instance.messageAdapter != null
                && ChatAndSMSDetailsFragment.instance.messageAdapter.messages.size() == 50, 10000));
        RecyclerView messages = ChatAndSMSDetailsFragment.messageList;
        assertTrue(phone.until(() -> phone.screen().contains("Note 50"), 5000));
        for (int drag = 0; drag < 40 && phone.server.calls("message", "read").size() < 2; drag++) {
            drag(messages, 600);
            phone.settle(100);
        }
        assertTrue(phone.until(() -> ChatAndSMSDetailsFragment.instance.messageAdapter.messages.size() == 52, 10000));
        assertEquals("50", phone.server.calls("message", "read").get(1).get("start"));
        assertEquals("Lunch tomorrow?", ChatAndSMSDetailsFragment.instance.messageAdapter.messages.get(0).text);
    }

    // A finger drawn down the list, which scrolls it up towards older messages.
    private void drag(View view, int distance) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, x, 50 + distance * step / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, 50 + distance, 0));
    }

    private static String text(View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + " ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (((android.view.ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                    texts.append(text(((android.view.ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts.toString();
    }
}
