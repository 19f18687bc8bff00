/*
 * Holds a conversation row's container layout and its primary and secondary text views, which are
 * assigned after construction.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ConversationViewHolder extends ViewHolder {
    public ConstraintLayout container;
    public TextView primaryText;
    public TextView secondaryText;

    public ConversationViewHolder(View view) {
        super(view);
    }
}
