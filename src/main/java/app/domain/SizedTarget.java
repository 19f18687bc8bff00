/*
 * Glide target base that asks for images at their original size and holds no view. getSize answers
 * at once with Integer.MIN_VALUE for both sides, which is Glide's SIZE_ORIGINAL, and the request
 * Glide attaches is kept so Glide can read it back. Load, lifecycle and callback-removal hooks do
 * nothing, leaving subclasses to handle results and clearing.
 */
package app.domain;

import com.bumptech.glide.util.Util;

import android.graphics.drawable.Drawable;

public abstract class SizedTarget implements Target {
    public final int height;
    public final int width;

    public SizedTarget() {
        // SIZE_ORIGINAL is an accepted value, so this check passes and the constructor does not
        // throw.
        if (!Util.isValidDimensions(Integer.MIN_VALUE, Integer.MIN_VALUE)) {
            throw new IllegalArgumentException(
                    "Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                            + " width: "
                            + Integer.MIN_VALUE
                            + " and height: "
                            + Integer.MIN_VALUE);
        }

        // Width and height never vary, so every getSize call reports the same pair.
        this.width = Integer.MIN_VALUE;
        this.height = Integer.MIN_VALUE;
    }

    @Override
    public final void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb) {
    }

    @Override
    public final void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb) {
        // The callback runs synchronously inside getSize, so removeCallback never has a pending
        // callback to drop.
        cb.onSizeReady(width, height);
    }

    public com.bumptech.glide.request.Request request;

    @Override
    public final void setRequest(com.bumptech.glide.request.Request request2) {
        this.request = request2;
    }

    @Override
    public final void onLoadStarted(Drawable placeholder) {

    }

    @Override
    public final void onLoadFailed(Drawable errorDrawable) {

    }

    @Override
    public final void onStart() {

    }

    @Override
    public final void onStop() {

    }

    @Override
    public final void onDestroy() {
    }

    @Override
    public final com.bumptech.glide.request.Request getRequest() {
        return request;
    }
}
