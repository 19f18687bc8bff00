package app.callhistory;

import android.app.Application;

import answering.TransactionHolder;

import com.lanralin.snapmobileandroid.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One answering rule (a time frame of the user) as the server's answerrule list gives it: its
 * forwarding types with their destinations, and when it applies.
 */
public final class AnsweringRule implements Serializable {
    /** The time frame; "*" arrives already replaced by the "always apply" label. */
    public final String name;
    public final int priority;
    /** Position in the list as shown; set when the list is reordered. */
    public int order;
    public boolean enabled;
    /** True while the time frame is in effect. */
    public final boolean active;
    /** Time ranges per weekday, Sunday first; null for a day without a range. */
    public final String[] destinations;
    /** Date ranges of the time frame, one "from to until" text each. */
    public final ArrayList<String> dateRanges = new ArrayList<>();
    /** Icon of each forwarding type in use, in order; the first 0 ends the list. */
    public final int[] ruleTypes = new int[8];
    /** Destination of each entry of ruleTypes; replaced by the dial plan's description once known. */
    public final String[] ruleValues = new String[8];
    /** The simultaneous-ring entries, each "name;...=seconds", joined by ", ". */
    public final String ringTimes;

    /**
     * parameters holds the sim, fnr, fna, fbu, for and foa parameters in that order and dayRanges
     * the seven weekday ranges; both are copied, since the parser reuses them for every rule.
     */
    public AnsweringRule(String name, int priority, boolean disabled, boolean active, boolean sim, boolean fnr,
                         boolean fna, boolean fbu, boolean forward, boolean screen, boolean dnd,
                         String[] parameters, String[] dayRanges, boolean foa, Application application) {
        this.name = name;
        this.priority = priority;
        // order starts equal to priority, so until a reorder the shown order is the server's.
        this.order = priority;
        this.enabled = !disabled;
        this.active = active;
        // The array is cloned because the parser refills it for the next rule.
        this.destinations = dayRanges.clone();
        // The raw sim parameter; it is also the first value whenever sim is on.
        this.ringTimes = parameters[0];
        // count is the next free slot. Enabled types fill slots in the fixed order sim, fnr, fna,
        // fbu, for, scr, dnd, foa. With only fna and dnd on, slot 0 is fna, slot 1 is dnd, and
        // slot 2 stays 0.
        int count = 0;
        count = addType(count, sim, R.drawable.arl_type_sim, parameters[0], application);
        count = addType(count, fnr, R.drawable.arl_type_fnr, parameters[1], application);
        count = addType(count, fna, R.drawable.arl_type_fna, parameters[2], application);
        count = addType(count, fbu, R.drawable.arl_type_fbu, parameters[3], application);
        count = addType(count, forward, R.drawable.arl_type_for, parameters[4], application);
        // Screening and do-not-disturb have no destination, so their value shows as "".
        count = addType(count, screen, R.drawable.arl_type_scr, null, application);
        count = addType(count, dnd, R.drawable.arl_type_dnd, null, application);
        // There are eight types for eight slots, so the array never overflows.
        addType(count, foa, R.drawable.arl_type_foa, parameters[5], application);
    }

    /**
     * Appends one type when its control is on. A forwarding destination is looked up in the dial
     * plan, whose description then replaces the raw value.
     */
    private int addType(int count, boolean on, int icon, String value, Application application) {
        if (!on) {
            return count;
        }
        ruleTypes[count] = icon;
        ruleValues[count] = value == null ? "" : value;
        // Sim values are ring lists and are never looked up. Empty values, and a null application,
        // keep the raw text.
        if (value != null && !value.isEmpty() && icon != R.drawable.arl_type_sim && application != null) {
            // The slot travels with the request, so each description lands on its own entry even
            // when several lookups are pending.
            TransactionHolder.getInstance(application).requestRuleByMatch(value, new AnsweringRuleRequest(this, count));
        }
        return count + 1;
    }
}
