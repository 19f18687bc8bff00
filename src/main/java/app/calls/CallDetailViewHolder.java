/*
 * Holds the views of one attendee row for CallHistoryAdapter; the fields start null, and the
 * adapter's onCreateViewHolder fills them right after construction, before any bind.
 */
package app.calls;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CallDetailViewHolder extends ViewHolder {
    public CircleImageView avatarView;
    public TextView titleView;
    public TextView statusView;
    public TextView dateView;
    public TextView ownerView;
    public RelativeLayout actionLayout;
    public ImageView removeButton;
    public ImageView resendButton;

    public CallDetailViewHolder(View view) {
        super(view);
    }
}
