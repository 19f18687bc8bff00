package app.adapters;

import H0.A0_2;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

public final class SubscriberViewHolder extends A0_2 {
    public RadioButton radioButton;
    public TextView fullNameText;
    public TextView loginText;
    public TextView nameText;

    /**
     * The adapter fills the view fields right after construction, not this constructor.
     */
    public SubscriberViewHolder(View view) {
        super(view);
    }
}
