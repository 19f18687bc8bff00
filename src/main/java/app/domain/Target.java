package app.domain;

import android.graphics.drawable.Drawable;

/**
 * A load target that also receives lifecycle start, stop and destroy events.
 */
public interface Target extends lifecycle.LifecycleListener {

    void onLoadCleared(Drawable placeholder);

    void onLoadStarted(Drawable placeholder);


    void onLoadFailed(Drawable errorDrawable);


    void onResourceReady(Object resource);

    /**
     * Implementations may answer later or never; SizedTarget ignores this call.
     */
    void getSize(ContactRowModel cb);


    void notifySizeReady(ContactRowModel cb);


    /**
     * getRequest returns the value stored here.
     */
    void setRequest(requests.Request request);

    requests.Request getRequest();
}
