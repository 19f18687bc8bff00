/*
 * Holds the views of one participant row, each looked up once in the constructor; it uses the same
 * title, detail, time and avatar ids as RecentItemViewHolder and adds a remove button.
 */
package app.calls;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ParticipantViewHolder extends ViewHolder {
    public final View rowView;
    public final TextView titleView;
    public final TextView detailView;
    public final TextView timeView;
    public final CircleImageView avatarView;
    public final ImageView removeButton;

    public ParticipantViewHolder(View view) {
        super(view);
        this.rowView = view;
        this.titleView = view.findViewById(2131362239);
        this.detailView = view.findViewById(2131362240);
        this.timeView = view.findViewById(2131362237);
        this.avatarView = view.findViewById(2131362236);
        this.removeButton = view.findViewById(2131363181);
    }
}
