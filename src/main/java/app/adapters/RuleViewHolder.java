/*
 * Caches the views of one answering-rule row so that RuleAdapter can bind without looking them up
 * again. The type icons are not cached; they are found slot by slot during binding.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

public final class RuleViewHolder extends ViewHolder {
    public final LinearLayout container;
    public final ImageButton deleteButton;
    /**
     * Not final: it is null until RuleAdapter binds, then reassigned to each type-icon slot that
     * is filled.
     */
    public ImageView ruleIcon;
    public final ImageView statusIcon;
    public final TextView subtitle;
    public final TextView title;

    public RuleViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.ruleName);
        this.container = (LinearLayout) view.findViewById(R.id.rule_detail_layout);
        this.deleteButton = (ImageButton) view.findViewById(R.id.delete_ibtn);
        this.subtitle = (TextView) view.findViewById(R.id.rule_notes_summary);
        this.statusIcon = (ImageView) view.findViewById(R.id.ruleStatus);
        this.ruleIcon = null;
    }
}
