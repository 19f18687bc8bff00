package app.adapters;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * View holder with an icon image and a label text.
 */
public final class ItemViewHolder {

    /**
     * Icon image of the row.
     */
    public ImageView imageView;

    public TextView textView;
}
