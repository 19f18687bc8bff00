// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.mediastream.video;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

/** Tells its listener when the rendering and preview surfaces come and go; nothing is drawn on them. */
public class AndroidVideoWindowImpl {
    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl videoWindow, SurfaceView surfaceView);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl videoWindow);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl videoWindow, SurfaceView surfaceView);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl videoWindow);
    }

    private final SurfaceView renderingSurface;
    private final SurfaceView previewSurface;
    private final VideoWindowListener listener;

    public AndroidVideoWindowImpl(SurfaceView renderingSurface, SurfaceView previewSurface, VideoWindowListener listener) {
        this.renderingSurface = renderingSurface;
        this.previewSurface = previewSurface;
        this.listener = listener;
    }

    public void init() {
        watch(renderingSurface, false);
        if (previewSurface != null) {
            watch(previewSurface, true);
        }
    }

    private void watch(final SurfaceView view, final boolean preview) {
        view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (preview) {
                    listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, view);
                } else {
                    listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, view);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (preview) {
                    listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
                } else {
                    listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
                }
            }
        });
    }
}
