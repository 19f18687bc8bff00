/*
 * Toggles selection of one media item each time its container is tapped. A tap flips isSelected,
 * restyles the background and check icon, and adds or removes the item in the owning
 * MediaGridAdapter's selectedItems map. It then passes the whole map to the SelectionListener.
 * onBindViewHolder must set mediaItem before the first tap, since it is the map key.
 */
package app.adapters;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.callhistory.MediaItemKey;
import com.lanralin.snapmobileandroid.R;
import app.logging.AppUtils;

public final class SelectableMediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final View container;
    public final ImageView thumbnail;
    public final TextView durationText;
    public final MediaGridAdapter adapter;
    public final ImageView checkIcon;
    public final SelectionListener selectionListener;
    public final int defaultColor;
    public final int selectedColor;

    /**
     * Tracks this holder's own toggle state, which onBindViewHolder does not reset.
     */
    public boolean isSelected = false;
    public MediaItemKey mediaItem;

    public SelectableMediaViewHolder(MediaGridAdapter adapter, View itemView, SelectionListener selectionListener, Context context) {
        super(itemView);
        this.adapter = adapter;
        this.thumbnail = itemView.findViewById(R.id.preview);
        this.durationText = itemView.findViewById(R.id.timer);
        this.checkIcon = itemView.findViewById(R.id.check_icon);
        this.container = itemView.findViewById(R.id.container);
        this.selectionListener = selectionListener;
        this.container.setOnClickListener(this);
        // Both colors are resolved once, here, from the given context.
        this.defaultColor = ContextCompat.getColor(context, 2131100553);
        this.selectedColor = ContextCompat.getColor(context, 2131099650);
    }

    @Override
    public void onClick(View v) {
        AppUtils.logDebugDetail("MMSOnclick", "true");

        if (isSelected) {
            // Deselect: clear UI
            isSelected = false;
            container.setBackgroundColor(defaultColor);
            checkIcon.setVisibility(View.INVISIBLE);
            adapter.selectedItems.remove(mediaItem);
        } else {
            // Select: style container + icon
            isSelected = true;
            // An alpha of 21 out of 255 tints the container with about 8 percent of the selected
            // color.
            container.setBackgroundColor(ColorUtils.setAlphaComponent(selectedColor, 21));
            thumbnail.setForegroundGravity(Gravity.CENTER);
            checkIcon.setVisibility(View.VISIBLE);

            // Add to selected items if not already present
            if (!adapter.selectedItems.containsKey(mediaItem)) {
                // getAdapterPosition gives the position at tap time, which may be
                // RecyclerView.NO_POSITION while a layout is pending.
                adapter.selectedItems.put(mediaItem, getAdapterPosition());
            }
        }

        // Runs after every tap, select or deselect, and passes the live map rather than a copy.
        selectionListener.onSelectionChanged(adapter.selectedItems);
    }
}
