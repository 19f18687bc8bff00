package app.adapters;

import H0.A0_2;

import android.view.View;

/**
 * Holder for the empty-list row, which binds no data.
 */
public final class EmptyViewHolder extends A0_2 {
    public EmptyViewHolder(View v) {
        super(v);
    }
}
