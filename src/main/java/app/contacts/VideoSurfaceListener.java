/*
 * Video window listener that reacts only when the rendering surface becomes ready, passing that
 * window to the core as its native video window. Preview-surface events and destroyed-surface
 * events are ignored.
 */
package app.contacts;

import app.activity.listeners.CallManager;

import android.view.SurfaceView;

import org.linphone.mediastream.video.AndroidVideoWindowImpl;

public final class VideoSurfaceListener implements AndroidVideoWindowImpl.VideoWindowListener {
   @Override
   public final void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl videoWindow) {
   }

   @Override
   public final void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl videoWindow, SurfaceView surfaceView) {
   }

   @Override
   public final void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl videoWindow) {
   }

   @Override
   public final void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl videoWindow, SurfaceView surfaceView) {
      CallManager.getInstance().core.setNativeVideoWindowId(videoWindow);
   }
}
