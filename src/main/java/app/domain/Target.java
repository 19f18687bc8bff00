package app.domain;

import android.graphics.drawable.Drawable;

/**
 * A load target that also receives lifecycle start, stop and destroy events.
 */
public interface Target extends com.bumptech.glide.request.target.Target {

    void onLoadCleared(Drawable placeholder);

    void onLoadStarted(Drawable placeholder);


    void onLoadFailed(Drawable errorDrawable);


    void onResourceReady(Object resource);

    // Glide hands the resource with a transition; the app's targets use only the resource.
    @Override
    default void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
        onResourceReady(resource);
    }

    /**
     * Implementations may answer later; SizedTarget answers at once.
     */
    void getSize(com.bumptech.glide.request.target.SizeReadyCallback cb);


    void removeCallback(com.bumptech.glide.request.target.SizeReadyCallback cb);


    /**
     * getRequest returns the value stored here.
     */
    void setRequest(com.bumptech.glide.request.Request request);

    com.bumptech.glide.request.Request getRequest();
}
