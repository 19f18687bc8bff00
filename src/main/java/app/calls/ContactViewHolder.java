/*
 * Holds the views of one contact row; the fields stay null until ContactsAdapter's
 * onCreateViewHolder assigns them.
 */
package app.calls;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ContactViewHolder extends ViewHolder {
    public TextView nameView;
    public TextView numberView;
    public TextView statusView;
    public CircleImageView avatarView;

    public ContactViewHolder(View view) {
        super(view);
    }
}
