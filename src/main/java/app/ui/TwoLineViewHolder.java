/*
 * Looks up a two-line row's title, subtitle, two icons and chevron once by their ids so adapters
 * can reuse them; findViewById gives null for any id the row layout lacks.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanralin.snapmobileandroid.R;

public final class TwoLineViewHolder {

    public final TextView title;
    public final TextView subtitle;
    public final ImageView icon;
    public final ImageView secondaryIcon;
    public final ImageView accessoryIcon;

    public TwoLineViewHolder(View itemView) {
        this.title = itemView.findViewById(android.R.id.text1);
        this.subtitle = itemView.findViewById(android.R.id.text2);
        this.icon = itemView.findViewById(android.R.id.icon1);
        this.secondaryIcon = itemView.findViewById(android.R.id.icon2);
        this.accessoryIcon = itemView.findViewById(R.id.img_chevron);
    }
}
