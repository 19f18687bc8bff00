/*
 * Holds the views of one call row: title, subtitle and time text, three circular photos, and call,
 * message and voicemail rows with call and message buttons. The constructor sets none of them, so
 * whoever binds the row assigns these public fields.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class CallViewHolder extends ViewHolder {
    public ImageView callButton;
    public RelativeLayout callRow;
    public ImageView messageButton;
    public RelativeLayout messageRow;
    public CircleImageView photoOne;
    public CircleImageView photoThree;
    public CircleImageView photoTwo;
    public RelativeLayout voicemailRow;
    public TextView subtitleText;
    public TextView timeText;
    public TextView titleText;

    public CallViewHolder(View view) {
        super(view);
    }
}
