package app.adapters;

import app.adapters.base.BaseViewHolder;

import android.view.View;
import android.widget.TextView;

/**
 * position records the adapter index last bound, for the click listener.
 */
public final class SuggestionViewHolder extends BaseViewHolder {
    public TextView numberText;
    public int position;

    public SuggestionViewHolder(View view) {
        super(view);
    }
}
