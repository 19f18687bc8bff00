/*
 * Holds references to one queue row's title, subtitle, time, icon and status views.
 * QueueDetailsAdapter fills these fields after it inflates the row, and the constructor only
 * passes the view to ViewHolder.
 */
package app.queue;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class QueueDetailsViewHolder
extends ViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public TextView timeText;
    public ImageView iconView;
    public LinearLayout statusLayout;

    public QueueDetailsViewHolder(View view) {
        super(view);
    }
}
