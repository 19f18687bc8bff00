/*
 * Caches the views of one CallQueue row; QueueAdapter.onCreateViewHolder fills these fields after
 * construction, and onBindViewHolder reads them.
 */
package app.queue;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class QueueViewHolder extends ViewHolder
{
    /**
     * Fields are public and not final because the adapter assigns them after the holder is built;
     * they stay null until then.
     */
    public LinearLayout actionLayout;
    public LinearLayout rowLayout;
    public RelativeLayout contentLayout;
    public ImageView iconView;
    public TextView titleText;
    public TextView subtitleText;
    public TextView statusText;
    public TextView detailText;
    public TextView countText;
    public ImageView badgeView;
    public ImageView arrowView;

    public QueueViewHolder( View view )
    {
        super( view );
    }
}
