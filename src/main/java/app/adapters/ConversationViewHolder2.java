package app.adapters;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Fields start null and are assigned by whoever creates the holder. AnimationRequestListener type
 * 0 uses avatarView and initialsText.
 */
public final class ConversationViewHolder2 extends RecyclerView.ViewHolder {
    public CircleImageView avatarView;
    public TextView initialsText;
    public TextView nameText;
    public TextView secondaryText;
    public TextView fallbackText;
    public ImageView removeIcon;
    public ImageView menuIcon;
    public ImageView statusIcon;

    public ConversationViewHolder2(View view) {
        super(view);
    }
}
