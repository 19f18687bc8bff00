/*
 * Holds the views of one call log row, each looked up once in the constructor so that binding code
 * can read them directly. Its avatar, title, subtitle, time and owner views use the same ids that
 * CallHistoryAdapter looks up for its attendee rows.
 */
package app.calls;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CallLogViewHolder extends ViewHolder {
    public final CircleImageView avatarView;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView timeView;
    public final TextView ownerView;
    public final ImageView typeIcon;
    public final ImageView statusIcon;
    public final CardView primaryCard;
    public final CardView secondaryCard;

    public CallLogViewHolder(View view) {
        super(view);
        typeIcon = view.findViewById(2131363070);
        statusIcon = view.findViewById(2131362906);
        avatarView = view.findViewById(2131362236);
        subtitleView = view.findViewById(2131362240);
        titleView = view.findViewById(2131362239);
        timeView = view.findViewById(2131362237);
        ownerView = view.findViewById(2131362245);
        primaryCard = view.findViewById(2131362554);
        secondaryCard = view.findViewById(2131361901);
    }
}
