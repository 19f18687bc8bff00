package com.lanralin.snapmobileandroid.utilities;

import app.domain.SizedTarget;
import app.imaging.ImageRequestListener;
import app.imaging.Transformation;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Holds the settings for one image load. requestId stays -1 until a request is assigned.
 */
public final class ImageLoadRequest {
    public final Context context;
    public int width;
    public int height;
    public Uri uri;
    public String path;
    public Transformation transformation;
    public ImageRequestListener placeholder;
    public ImageRequestListener errorImage;
    public ImageView loadingIndicator;
    public boolean crossFade;
    public SizedTarget fallbackIndicator;
    public SizedTarget target;
    public int requestId = -1;

    public ImageLoadRequest(Context context) {
        super();
        this.context = context;
    }
}
