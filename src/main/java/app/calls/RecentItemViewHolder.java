/*
 * Holds the views of one recent-item row for RecentItemsAdapter, looked up once in the
 * constructor; rowView is the row itself, which the adapter uses for its click listener and
 * context.
 */
package app.calls;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class RecentItemViewHolder extends ViewHolder {
    public final View rowView;
    public final TextView titleView;
    public final TextView detailView;
    public final TextView timeView;
    public final CircleImageView avatarView;

    public RecentItemViewHolder(View view) {
        super(view);
        this.rowView = view;
        this.titleView = view.findViewById(2131362239);
        this.detailView = view.findViewById(2131362240);
        this.timeView = view.findViewById(2131362237);
        this.avatarView = view.findViewById(2131362236);
    }
}
