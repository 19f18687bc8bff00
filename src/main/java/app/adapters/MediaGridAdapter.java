/*
 * Adapts a grid of selectable media thumbnails for a RecyclerView list adapter, with changes
 * diffed by ItemDiffCallback. Each cell's SelectableMediaViewHolder shares the adapter's
 * selectedItems map and reports changes through the SelectionListener passed in here. Binding
 * loads the thumbnail through AppUtils.loadImage, from a URI for enabled items and from the label
 * path otherwise. Only enabled items show a duration.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;

import app.callhistory.MediaItemKey;
import app.logging.AppUtils;
import app.queue.ItemDiffCallback;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;

public final class MediaGridAdapter extends ListAdapter<MediaItemKey, RecyclerView.ViewHolder> {
    public static final ItemDiffCallback diffCallback = new ItemDiffCallback(6);
    public final SelectionListener selectionListener;

    /**
     * Maps each selected MediaItemKey to the adapter position it had when tapped, in tap order.
     * The holders add and remove entries directly.
     */
    public final LinkedHashMap selectedItems = new LinkedHashMap<>();

    public MediaGridAdapter(SelectionListener selectionListener) {
        super(diffCallback);
        this.selectionListener = selectionListener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerview, int viewType) {
        View view = LayoutInflater.from(recyclerview.getContext()).inflate(R.layout.view_selectable_media, recyclerview, false);
        return new SelectableMediaViewHolder(this, view, selectionListener, recyclerview.getContext());
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        SelectableMediaViewHolder holder = (SelectableMediaViewHolder) viewHolder;

        MediaItemKey mediaItem = getItem(position);
        // The holder keeps the item so that a later tap can key the selection map by it.
        holder.mediaItem = mediaItem;

        if (mediaItem.enabled) {
            final ImageView imageView = holder.thumbnail;
            Uri uri = mediaItem.uri;

            // An enabled item without a URI loads nothing and leaves the thumbnail and timer as an
            // earlier binding of this holder set them.
            if (uri != null) {
                ImageLoadRequest request = new ImageLoadRequest(imageView.getContext());
                request.uri = uri;
                request.target = imageView;
                AppUtils.loadImage(request);


                holder.durationText.setVisibility(View.VISIBLE);
                // position is in milliseconds and shown as m:ss. For example, 75000 gives 75 s,
                // then "1:" and 15, so "1:15", and 5000 gives "0:05".
                int position_s = mediaItem.position / 1000;
                StringBuilder sb = new StringBuilder();
                sb.append(position_s / 60).append(":");
                position_s %= 60;
                sb.append(position_s < 10 ? "0" + position_s : position_s);
                holder.durationText.setText(sb.toString());
                holder.durationText.bringToFront();
            }
        } else {
            final ImageView imageView = holder.thumbnail;
            ImageLoadRequest request = new ImageLoadRequest(imageView.getContext());
            request.path = mediaItem.label;
            request.target = imageView;
            AppUtils.loadImage(request);

            // INVISIBLE rather than GONE keeps the timer's space in the layout.
            holder.durationText.setVisibility(View.INVISIBLE);
        }
    }
}
