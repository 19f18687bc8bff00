/*
 * Mutable holder of the settings for one image load using Glide types: size, a Uri or path source,
 * options, listeners, target view and a cross-fade flag. Only the context is fixed at
 * construction; callers set every other field.
 */
package com.lanralin.snapmobileandroid.utilities;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

public final class ImageLoadRequest {
    public final Context context;
    public int width;
    public int height;
    public Uri uri;
    public String path;
    public RequestOptions transformation;
    public RequestListener placeholder;
    public RequestListener errorImage;
    public ImageView target;
    public boolean crossFade;
    public Target fallbackIndicator;
    public int requestId = -1;

    public ImageLoadRequest(Context context) {
        super();
        this.context = context;
    }
}
