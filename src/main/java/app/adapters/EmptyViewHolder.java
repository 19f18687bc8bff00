/*
 * Holds the empty-list row that MessageListAdapter shows for items without data.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;

public final class EmptyViewHolder extends ViewHolder {
    public EmptyViewHolder(View v) {
        super(v);
    }
}
