package app.adapters;

import H0.A0_2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Fields start null and are assigned by whoever creates the holder. AnimationRequestListener type
 * 0 uses avatarImage and timeText.
 */
public final class ConversationViewHolder2 extends A0_2 {
    public CircleImageView avatarImage;
    public TextView timeText;
    public TextView countText;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView deleteIcon;
    public ImageView playIcon;
    public ImageView thumbnailImage;

    public ConversationViewHolder2(View view) {
        super(view);
    }
}
