/*
 * Checks RecurrenceRule.buildRule, which writes a DTSTART in the given zone followed directly by
 * an RRULE. The RRULE holds the frequency, the interval and, where set, UNTIL and BYDAY or
 * BYMONTHDAY parts. The rule helper fixes interval 2 and the start, and each test sets a frequency
 * code and the fields that code reads.
 */
package meeting;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.time.LocalTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecurrenceRuleTest {

    private static RecurrenceRule rule(int frequency) {
        RecurrenceRule rule = new RecurrenceRule();
        rule.frequency = frequency;
        rule.interval = 2;
        rule.startDate = LocalDate.of(2026, 3, 9);
        rule.startTime = LocalTime.of(9, 30);
        return rule;
    }

    @Test
    public void weeklyRuleListsTheChosenDaysAfterTheEnd() {
        // Frequency code 2 gives WEEKLY; the chosen Monday and Friday come out as MO,FR after
        // UNTIL, which carries the start's time of day.
        RecurrenceRule rule = rule(2);
        rule.monday = true;
        rule.friday = true;
        rule.untilDate = LocalDate.of(2026, 6, 1);
        assertEquals("DTSTART;TZID=Europe/Paris:20260309T093000RRULE:FREQ=WEEKLY;INTERVAL=2"
                + ";UNTIL=20260601T093000;BYDAY=MO,FR", rule.buildRule("Europe/Paris"));
    }

    @Test
    public void monthlyRuleByWeekdayOrByDayNumber() {
        RecurrenceRule rule = rule(3);
        // Monthly mode 1 with week 2 and dayOfWeek 3 gives BYDAY=+2TU; mode 0 switches the rule to
        // BYMONTHDAY with dayOfMonth.
        rule.monthlyMode = 1;
        rule.weekOfMonth = 2;
        rule.dayOfWeek = 3;
        assertEquals("DTSTART;TZID=UTC:20260309T093000RRULE:FREQ=MONTHLY;INTERVAL=2;BYDAY=+2TU",
                rule.buildRule("UTC"));
        rule.monthlyMode = 0;
        rule.dayOfMonth = 9;
        assertEquals("DTSTART;TZID=UTC:20260309T093000RRULE:FREQ=MONTHLY;INTERVAL=2;BYMONTHDAY=9",
                rule.buildRule("UTC"));
    }

    @Test
    public void unknownFrequencyGivesNoRule() {
        // Frequency 0 matches no case, so buildRule returns the empty string rather than a partial
        // rule.
        assertEquals("", rule(0).buildRule("UTC"));
    }
}
