package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.LinphoneActivity;
import org.linphone.LinphoneActivityTest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.Phone;

/** The history tabs list the user's call records from the server; a row opens its details. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinphoneActivityTest.SpinnerAsOnDevice.class, qualifiers = "w411dp-h1600dp")
public class CallHistoryJobTest {
    private Phone phone;

    @After
    public void close() {
        // phone stays null if the test fails before it is assigned, and this check stops a second
        // error from hiding the first.
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void tabsListTheUsersCallsAndARowOpensItsDetails() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        // TabFragment.tabLayout is read as a static field, so the test waits for it to be set on
        // the main screen before selecting a tab.
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && TabFragment.tabLayout != null, 20000));
        TabFragment.tabLayout.getTabAt(TabFragment.smsTab).select();
        CallHistoryFragment history = CallHistoryFragment.visibleInstance;
        // visibleInstance is read right after the tab is selected, and waiting for isResumed makes
        // sure its list is live before the rows are read.
        assertTrue(phone.until(history::isResumed, 5000));
        // Newest first; Bob and Carol's own call (no part of Alice's) is not there.
        assertTrue(phone.until(() -> rows(history).equals("Bob Brown|Carol Clark|Dave Davis|Vera Vendor"), 10000));
        Spinner tabs = phone.current.findViewById(R.id.left_corner_menu);
        // Each spinner position narrows the list to a different subset of the four rows seen at
        // position 0.
        tabs.setSelection(1);
        assertTrue(phone.until(() -> rows(history).equals("Dave Davis|Vera Vendor"), 5000));
        tabs.setSelection(2);
        assertTrue(phone.until(() -> rows(history).equals("Carol Clark|Dave Davis|Vera Vendor"), 5000));
        tabs.setSelection(3);
        assertTrue(phone.until(() -> rows(history).equals("Bob Brown"), 5000));

        // Bob's row opens the call's details.
        history.listView.getChildAt(0).performClick();
        assertTrue(phone.until(() -> phone.screen().contains("Outbound call"), 5000));
        // The details text starts with the initials, name and number, then the call's length
        // written out; for example, 65 seconds reads "1 minute, 5 seconds".
        assertTrue(phone.screen().startsWith("BB\nBob Brown\n1002\n1 minute, 5 seconds\n"));

        // Back on the tab (its calls listed again under the filter kept), the filter shows and
        // still picks the calls listed.
        phone.current.onBackPressed();
        // This wait is not asserted, so if it times out, the assertEquals below reports the rows
        // actually shown.
        phone.until(() -> rows(history).equals("Bob Brown"), 10000);
        assertEquals("Bob Brown", rows(history));
        // The filter spinner must be visible again after going back.
        assertTrue(tabs.isShown());
        tabs.setSelection(1);
        assertTrue(phone.until(() -> rows(history).equals("Dave Davis|Vera Vendor"), 5000));
    }

    // The names on the shown tab's rows, top to bottom.
    private static String rows(CallHistoryFragment fragment) {
        StringBuilder names = new StringBuilder();
        // A list that is not visible yields an empty string. A row without visible text adds "?",
        // so a missing name still changes the result.
        for (int i = 0; fragment.listView.getVisibility() == View.VISIBLE && i < fragment.listView.getChildCount(); i++) {
            TextView name = firstText(fragment.listView.getChildAt(i));
            names.append(names.length() == 0 ? "" : "|").append(name == null ? "?" : name.getText());
        }
        return names.toString();
    }

    private static TextView firstText(View view) {
        // The search is depth-first, taking children in order. The first TextView that is itself
        // visible and non-empty wins, so hidden or blank text views are passed over.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
