/*
 * Camera2 device-state callback for the join-meeting preview. When the camera opens, it stores the
 * device on the fragment and sizes the preview texture's buffer to the fragment's previewSize. It
 * then builds a capture request that targets a Surface over that texture and asks for a capture
 * session, whose readiness CaptureSessionCallback handles. Errors and disconnects only close the
 * device.
 */
package app.meeting.setup;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.view.Surface;

import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

import java.util.Arrays;

public final class CameraDeviceCallback extends CameraDevice.StateCallback {
    public final FragmentJoinMeetingPreview preview;

    public CameraDeviceCallback(FragmentJoinMeetingPreview fragment) {
        this.preview = fragment;
    }

    @Override
    public final void onOpened(CameraDevice device) {
        Surface surface;
        FragmentJoinMeetingPreview fragment = preview;
        // Stored before the session is requested so that CaptureSessionCallback can read
        // fragment.cameraDevice once the session is configured.
        fragment.cameraDevice = device;

        try {
            // previewSize must already be set here; PreviewSurfaceListener assigns it before it
            // opens the camera.
            SurfaceTexture view = fragment.previewTexture.getSurfaceTexture();
            view.setDefaultBufferSize(
                    fragment.previewSize.getWidth(),
                    fragment.previewSize.getHeight()
            );

            surface = new Surface(view);
            fragment.requestBuilder =
                    fragment.cameraDevice.createCaptureRequest(1);
            fragment.requestBuilder.addTarget(surface);
            // The session's output list holds the same surface that was added as the request
            // target, because a request's targets must be among the session's configured outputs.
            fragment.cameraDevice.createCaptureSession(
                    Arrays.asList(surface),
                    new CaptureSessionCallback(fragment),
                    null
            );
        } catch (CameraAccessException e) {
            // Access failures are only logged, and no capture session is requested in that case.
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(CameraDevice device, int error) {
        device.close();
    }

    @Override
    public final void onDisconnected(CameraDevice device) {
        device.close();
    }
}
