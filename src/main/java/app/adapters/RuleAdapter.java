/*
 * Lists answering rules, one row per rule. Each row shows the rule's name, a summary chosen by
 * whether the rule has date ranges and destinations, up to four type icons and a status icon. Rows
 * are RuleViewHolder instances. The row position is stored as a tag on the row container and on
 * the delete button, and a tap on the container goes to ActionClickListener kind 4 with the rule.
 */
package app.adapters;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callhistory.AnsweringRule;
import app.logging.AppUtils;
import app.crypto.keys.StringBuilders;
import app.queue.ItemDiffCallback;
import app.ui.ActionClickListener;

import java.util.ArrayList;

public final class RuleAdapter extends ListAdapter {
    public static final ItemDiffCallback itemCallback = new ItemDiffCallback(3);
    /**
     * Four fixed icon slots in the row layout; the bind loop fills them in order and hides the
     * rest.
     */
    public static final int[] ruleIconIds = {2131362625, 2131362624, 2131362623, 2131362622};

    public RuleAdapter(ItemDiffCallback itemDiffCallback) {
        super(itemDiffCallback);
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return new RuleViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131558581, parent, false));
    }

    @Override
    public final void onBindViewHolder(ViewHolder baseViewHolder, int i) {
        boolean hasNumber;
        RuleViewHolder ruleViewHolder = (RuleViewHolder) baseViewHolder;
        AnsweringRule answeringRule = (AnsweringRule) getItem(i);
        String label = answeringRule.name;
        ruleViewHolder.title.setText(label);
        Integer position = Integer.valueOf(i);
        LinearLayout container = ruleViewHolder.container;
        // Position tags let handlers that receive only the view find their row. They are rewritten
        // on every bind because RecyclerView reuses row views.
        container.setTag(position);
        ruleViewHolder.deleteButton.setTag(Integer.valueOf(i));
        String[] numbers = answeringRule.destinations;
        int length = numbers.length;
        int index = 0;
        // Sets hasNumber if any destination is non-null and non-empty. For example, {null, "",
        // "100"} gives true, and an empty array gives false.
        while (true) {
            if (index >= length) {
                hasNumber = false;
                break;
            }
            String number = numbers[index];
            if (number != null && !number.contentEquals("")) {
                hasNumber = true;
                break;
            }
            index++;
        }
        ArrayList recipients = answeringRule.dateRanges;
        boolean noRecipients = recipients.isEmpty();
        TextView summaryText = ruleViewHolder.subtitle;
        // Four summaries: no date ranges and no destination, destinations only, date ranges only,
        // or both.
        if (noRecipients && !hasNumber) {
            summaryText.setText(2131951701);
        } else if (recipients.isEmpty()) {
            summaryText.setText(2131951703);
        } else if (!hasNumber) {
            summaryText.setText(2131951717);
        } else {
            summaryText.setText(2131951702);
        }
        int iconIndex = 0;
        while (true) {
            int[] iconIds = answeringRule.ruleTypes;
            // Icons stop at the first 0 id, at the array end, or after four slots. Unused slots
            // are hidden so recycled rows do not keep old icons.
            if (iconIndex >= iconIds.length || iconIndex >= 4 || iconIds[iconIndex] == 0) {
                // For ruleTypes {a, b, 0}, slots 0 and 1 are filled and this loop hides slots 2
                // and 3.
                for (int slot = iconIndex; slot < ruleIconIds.length; slot++) {
                    ruleViewHolder.itemView.findViewById(ruleIconIds[slot]).setVisibility(View.GONE);
                }
                boolean active = answeringRule.active;
                AppUtils.logDebugDetail("AnsweringRuleAdapter", "Is active: " + active + ", is disabled: " + !answeringRule.enabled);
                boolean disabled = !answeringRule.enabled;
                ImageView statusIcon = ruleViewHolder.statusIcon;
                // Disabled takes precedence over active. A rule that is neither keeps the icon's
                // space but shows nothing (4 is INVISIBLE, 0 is VISIBLE).
                if (disabled) {
                    statusIcon.setImageResource(2131231210);
                    statusIcon.setVisibility(0);
                } else if (active) {
                    statusIcon.setImageResource(2131231208);
                    statusIcon.setVisibility(0);
                } else {
                    statusIcon.setVisibility(4);
                }
                container.setOnClickListener(new ActionClickListener(this, 4, answeringRule));
                return;
            }
            // Each pass shows ruleTypes[iconIndex] as an image resource in the matching slot, so
            // ruleIcon ends up holding the last slot filled.
            ruleViewHolder.ruleIcon = (ImageView) ruleViewHolder.itemView.findViewById(ruleIconIds[iconIndex]);
            ruleViewHolder.ruleIcon.setImageResource(iconIds[iconIndex]);
            ruleViewHolder.ruleIcon.setVisibility(View.VISIBLE);
            iconIndex++;
        }
    }
}
