/*
 * Glide image-view target that also carries a position and shows a loaded Bitmap or Drawable in
 * its view.
 */
package app.domain;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public final class ImageViewTarget extends com.bumptech.glide.request.target.ImageViewTarget<Object> {
    public final int position;

    public ImageViewTarget(ImageView view,int position) {
        super(view);
        this.position = position;
    }

    @Override
    protected void setResource(Object resource) {
        // Glide hands a Bitmap for asBitmap() loads and a Drawable otherwise.
        if (resource instanceof Bitmap) {
            view.setImageBitmap((Bitmap) resource);
        } else {
            // When Glide clears the target it passes null, which fails the Bitmap test and clears
            // the view through setImageDrawable.
            view.setImageDrawable((Drawable) resource);
        }
    }
}
