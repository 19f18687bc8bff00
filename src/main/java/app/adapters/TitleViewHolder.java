package app.adapters;

import android.widget.TextView;

/**
 * View holder with a primary and a secondary text view.
 */
public final class TitleViewHolder {

    /**
     * Second text line of the row.
     */
    public TextView secondaryText;

    public TextView primaryText;
}
