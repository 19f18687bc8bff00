/*
 * Holds the settings of a repeating schedule and renders them with buildRule as iCalendar-style
 * text: a DTSTART with a time zone followed directly by an RRULE. Callers set frequency, interval,
 * the weekday booleans, monthlyMode and the dates through the public fields, then call buildRule.
 * The constructor seeds the monthly fields and the start from the current date and time. frequency
 * starts at 0, which yields an empty rule until it is set.
 */
package meeting;

import android.util.Log;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public final class RecurrenceRule {
    public boolean enabled = false;
    /**
     * monthlyMode 0 repeats by day of month and 1 by nth weekday; the default -1 adds neither part
     * to a monthly rule.
     */
    public int monthlyMode = -1;

    public int interval = 1;
    public int dayOfMonth;
    public int weekOfMonth;
    public int frequency;
    public int dayOfWeek;
    public LocalTime startTime;
    public LocalDate startDate;
    public LocalDate untilDate;

    /**
     * The compact formatters produce the yyyyMMdd and HHmmss pieces that are joined with "T" in
     * both DTSTART and UNTIL.
     */
    public final DateTimeFormatter timeCompactFormatter = DateTimeFormatter.ofPattern("HHmmss", Locale.getDefault());
    public final DateTimeFormatter dateCompactFormatter = DateTimeFormatter.ofPattern("yyyyMMdd", Locale.getDefault());

    public final DateTimeFormatter isoDateFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.getDefault());
    public final DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.getDefault());

    public boolean sunday = false;
    public boolean monday = false;
    public boolean tuesday = false;
    public boolean wednesday = false;
    public boolean thursday = false;
    public boolean friday = false;
    public boolean saturday = false;
    public boolean registrationRequired = false;
    public List weekdays;

    public RecurrenceRule(){
        // Defaults come from today: the current day of month, weekday occurrence in the month and
        // weekday (Calendar numbering, 1 is Sunday).
        dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        weekOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_WEEK_IN_MONTH);
        dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        startTime = LocalTime.now();
        startDate = LocalDate.now();
    }

    /**
     * tz is inserted as given after TZID=. The result has the shape
     * DTSTART;TZID=tz:yyyyMMddTHHmmssRRULE:FREQ=X;INTERVAL=n plus optional parts, with nothing
     * between the start stamp and RRULE.
     */
    public String buildRule(String tz) {
        String start = startDate.format(dateCompactFormatter) + "T" +
                startTime.format(timeCompactFormatter);

        String result = "";
        String end = "";

        // UNTIL pairs untilDate with the start's time of day and is left out entirely when
        // untilDate is null.
        if (untilDate != null) {
            end = ";UNTIL=" + untilDate.format(dateCompactFormatter) + "T"
                    + startTime.format(timeCompactFormatter);
        }

        Log.d("ScheduleMeetingParams", "getRecurrenceRule: Starting date time: " + start);

        // 1 daily, 2 weekly, 3 monthly, 4 yearly; anything else gives no rule
        switch (frequency) {
            case 1:
                result = "DTSTART;TZID=" + tz + ":" + start + "RRULE:FREQ=DAILY;INTERVAL=" + interval + end;

                break;
            case 2:

                // Selected days are appended in Sunday-to-Saturday order, each followed by a
                // comma, e.g. monday and friday give ";BYDAY=MO,FR," before trimming.
                String days = ";BYDAY=";

                if (sunday) {
                    days += "SU,";
                }
                if (monday) {
                    days += "MO,";
                }
                if (tuesday) {
                    days += "TU,";
                }
                if (wednesday) {
                    days += "WE,";
                }
                if (thursday) {
                    days += "TH,";
                }
                if (friday) {
                    days += "FR,";
                }
                if (saturday) {
                    days += "SA,";
                }

                // The trailing comma is cut only when at least one day was added; with none
                // selected, the bare ";BYDAY=" is still appended.
                if (!days.equals(";BYDAY=")) {
                    days = days.substring(0, days.length() - 1);
                }

                // In the weekly form BYDAY comes after UNTIL.
                result = "DTSTART;TZID=" + tz + ":" + start
                        + "RRULE:FREQ=WEEKLY;INTERVAL=" + interval + end + days;
                break;
            case 3:
                String byMonthDay = "";
                String byDay = ";BYDAY=";

                if(monthlyMode == 0) {
                    byMonthDay = ";BYMONTHDAY=" + dayOfMonth;
                }else if(monthlyMode == 1){
                    // The occurrence number gets a plus sign, e.g. weekOfMonth 2 with dayOfWeek 3
                    // gives ";BYDAY=+2TU". dayOfWeek uses Calendar numbering where 1 is Sunday,
                    // and a value outside 1 to 7 leaves only the number.
                    byDay = byDay + "+" + weekOfMonth;
                    switch (dayOfWeek){

                        case 1:
                            byDay += "SU";
                            break;
                        case 2:
                            byDay += "MO";
                            break;
                        case 3:
                            byDay += "TU";
                            break;
                        case 4:
                            byDay += "WE";
                            break;
                        case 5:
                            byDay += "TH";
                            break;
                        case 6:
                            byDay += "FR";
                            break;
                        case 7:
                            byDay += "SA";
                            break;


                         default:
                             byDay += "";
                    }
                }

                // byDay is appended only in mode 1 and byMonthDay is set only in mode 0, so at
                // most one of the two parts appears.
                result = "DTSTART;TZID=" + tz + ":" + start
                        + "RRULE:FREQ=MONTHLY;INTERVAL=" + interval + end + byMonthDay
                        + (monthlyMode == 1 ? byDay : "");

                break;
            case 4:
                result = "DTSTART;TZID=" + tz + ":" + start + "RRULE:FREQ=YEARLY;INTERVAL=" + interval + end;
                break;
        }

        // Empty when frequency is anything other than 1 to 4.
        return result;
    }
}
