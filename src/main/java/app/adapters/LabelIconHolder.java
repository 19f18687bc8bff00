/*
 * Holds a label text view and an icon image view, with no logic.
 */
package app.adapters;

import android.widget.ImageView;
import android.widget.TextView;

public final class LabelIconHolder {
    public TextView label;
    public ImageView icon;
}
