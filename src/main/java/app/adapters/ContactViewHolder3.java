/*
 * Holds the views of one contact row: three circular avatars, name and number text, call, video,
 * favorite and status icons, an action container and the root layout. All start null and are
 * assigned by whoever binds the row.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ContactViewHolder3 extends ViewHolder {
    public CircleImageView avatar;
    public CircleImageView avatarLeft;
    public CircleImageView avatarRight;
    public LinearLayout actionContainer;
    public ImageView callIcon;
    public ImageView videoIcon;
    public TextView nameText;
    public TextView numberText;
    public RelativeLayout root;
    public ImageView favoriteIcon;
    public ImageView statusIcon;

    public ContactViewHolder3(View view) {
        super(view);
    }
}
