/*
 * Holds the views of one attachment row (caption, thumbnail, play icon, progress bar) plus its
 * file Uri and a loaded flag. The constructor only hands the row to ViewHolder, so the adapter
 * must assign these fields.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class AttachmentViewHolder extends ViewHolder {
    public TextView captionText;
    public Uri fileUri;
    public boolean loaded;
    public ProgressBar progressBar;
    public ImageView playIcon;
    public ImageView thumbnail;

    public AttachmentViewHolder(View view) {
        super(view);
    }
}
