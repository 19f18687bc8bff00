package app.domain;

import android.widget.ImageView;

/**
 * A ViewTarget over an ImageView that also carries a fixed position value.
 */
public final class ImageViewTarget extends ViewTarget {
    public final int position;

    public ImageViewTarget(ImageView view,int position) {
        super(view);
        this.position = position;
    }
}
