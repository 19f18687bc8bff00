/*
 * Holds one subscriber row. Its view fields stay null until SubscriberAdapter.onCreateViewHolder
 * looks them up and assigns them.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

public final class SubscriberViewHolder extends ViewHolder {
    public RadioButton radioButton;
    public TextView fullNameText;
    public TextView loginText;
    public TextView nameText;

    public SubscriberViewHolder(View view) {
        super(view);
    }
}
