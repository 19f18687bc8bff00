/*
 * Checks how TransactionHolder turns a JSON array of answering rules into AnsweringRule objects,
 * which it publishes on its secondary LiveData. parse() feeds the array in, lets pending
 * main-thread work finish and then reads the published list back.
 */
package answering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import app.callhistory.AnsweringRule;

import com.lanralin.snapmobileandroid.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TransactionHolderTest {
    private TransactionHolder helper;

    @Before
    public void setUp() {
        // The default locale is fixed so that times format in the US 12-hour style, such as "09:00
        // AM".
        Locale.setDefault(Locale.US);
        helper = new TransactionHolder((Application) RuntimeEnvironment.getApplication());
    }

    private List parse(String json) throws Exception {
        helper.parseAnsweringRules(new JSONArray(json));
        // Idling the main looper lets any value handed to the main thread arrive before getValue
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return (List) ((MutableLiveData) helper.secondary).getValue();
    }

    @Test
    public void answeringRulesAreReadWithTheirTypesAndSchedule() throws Exception {
        // In the first rule, time_frame "*" becomes the name "Default". sim_control "e" and
        // dnd_control "e" give the sim and dnd icons in ruleTypes slots 0 and 1, and fna_control
        // "d" leaves slot 2 at 0.
        List rules = parse("[{\"time_frame\":\"*\",\"priority\":0,\"enable\":\"yes\",\"active\":true,"
                + "\"sim_control\":\"e\",\"sim_parameters\":\"Bob;x=10\",\"dnd_control\":\"e\",\"fna_control\":\"d\","
                + "\"time_range_data\":[{\"days\":\"1\",\"tod_from\":\"09:00\",\"tod_to\":\"12:00\"},"
                + "{\"days\":\"1\",\"tod_from\":\"13:00\",\"tod_to\":\"17:00\"},"
                + "{\"days\":\"*\",\"date_from\":\"2024-01-02\",\"date_to\":\"2024-01-05\"}]},"
                + "{\"time_frame\":\"Weekend\",\"priority\":1,\"enable\":\"no\"}]");

        assertEquals(2, rules.size());
        AnsweringRule always = (AnsweringRule) rules.get(0);
        assertEquals("Default", always.name);
        assertTrue(always.enabled);
        assertTrue(always.active);
        assertEquals(R.drawable.arl_type_sim, always.ruleTypes[0]);
        assertEquals(R.drawable.arl_type_dnd, always.ruleTypes[1]);
        assertEquals(0, always.ruleTypes[2]);
        assertEquals("Bob;x=10", always.ringTimes);
        // The two day-1 ranges are joined by a newline into destinations[1], each turned from
        // 24-hour to 12-hour form; for example, 13:00 becomes 01:00 PM. The range that has only
        // dates goes into dateRanges instead.
        assertEquals("09:00 AM to 12:00 PM\n01:00 PM to 05:00 PM", always.destinations[1]);
        assertNull(always.destinations[0]);
        assertEquals(1, always.dateRanges.size());

        // The second rule has enable "no" and no active or control keys, so both flags are false
        // and it gets no type and no schedule.
        AnsweringRule weekend = (AnsweringRule) rules.get(1);
        assertEquals("Weekend", weekend.name);
        assertFalse(weekend.enabled);
        assertFalse(weekend.active);
        assertEquals(0, weekend.ruleTypes[0]);
        assertNull(weekend.destinations[1]);
    }

    @Test
    public void aBrokenRuleEndsTheListAfterTheRulesBeforeIt() throws Exception {
        // The middle rule lacks "priority". Parsing stops there, so the rule before it is kept and
        // the third rule is never added.
        List rules = parse("[{\"time_frame\":\"Office\",\"priority\":0,\"enable\":\"yes\"},"
                + "{\"time_frame\":\"Late\",\"enable\":\"yes\"},"
                + "{\"time_frame\":\"Night\",\"priority\":2,\"enable\":\"yes\"}]");

        assertEquals(1, rules.size());
        assertEquals("Office", ((AnsweringRule) rules.get(0)).name);
    }
}
