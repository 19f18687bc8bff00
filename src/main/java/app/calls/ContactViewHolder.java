package app.calls;

import H0.BaseViewHolder;

import android.view.View;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Fields are set by ContactsAdapter.n after construction.
 */
public final class ContactViewHolder extends BaseViewHolder {
    public TextView nameView;
    public TextView numberView;
    public TextView statusView;
    public CircleImageView avatarView;

    public ContactViewHolder(View view) {
        super(view);
    }
}
