/*
 * Holds the views of a queue item row, found once in the constructor and kept in final fields so a
 * bound row never looks them up again.
 */
package app.queue;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class QueueItemViewHolder extends ViewHolder
{
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView timeView;
    public final ImageView avatarView;
    public final ImageView iconView;
    public final TextView statusView;

    public QueueItemViewHolder( View itemView )
    {
        super( itemView );
        titleView = itemView.findViewById( 2131361923 );
        subtitleView = itemView.findViewById( 2131361921 );
        timeView = itemView.findViewById( 2131361924 );
        avatarView = itemView.findViewById( 2131363361 );
        // These two layouts are only looked up in the constructor; no field keeps them.
        RelativeLayout contentLayout = itemView.findViewById( 2131363149 );
        LinearLayout bottomLayout =
                itemView.findViewById( 2131361922 );
        iconView = itemView.findViewById( 2131362905 );
        statusView = itemView.findViewById( 2131363240 );
    }
}
