/*
 * Holds the loading placeholder row that CallHistoryAdapter shows at its list tail.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;

public final class LoadingViewHolder extends ViewHolder {

    public LoadingViewHolder(View v) {
        super(v);
    }
}
