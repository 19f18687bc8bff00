/*
 * Receives the capture-session result for the join-meeting preview. Once the session is
 * configured, it stores the session on the fragment and sets auto control mode on the builder that
 * CameraDeviceCallback prepared. It then starts a repeating request so frames keep streaming to
 * the preview surface. A failed configuration only shows a short toast.
 */
package app.meeting.setup;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.widget.Toast;

import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

public final class CaptureSessionCallback extends CameraCaptureSession.StateCallback {
    public final FragmentJoinMeetingPreview preview;

    public CaptureSessionCallback(FragmentJoinMeetingPreview fragment) {
        this.preview = fragment;
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        FragmentJoinMeetingPreview fragment = preview;
        // Returns early when no device is stored on the fragment, so the builder prepared by
        // CameraDeviceCallback is never used without a device.
        if (fragment.cameraDevice == null) {
            return;
        }

        fragment.captureSession = session;
        if (fragment.cameraDevice == null) {
            Toast.makeText(fragment.requireContext(), "Error", Toast.LENGTH_SHORT).show();
        }

        fragment.requestBuilder.set(CaptureRequest.CONTROL_MODE, 1); // auto
        try {
            // A repeating request keeps issuing the same capture until it is stopped, which keeps
            // the preview live; no per-frame capture listener is attached.
            fragment.captureSession.setRepeatingRequest(fragment.requestBuilder.build(), null, fragment.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        FragmentJoinMeetingPreview fragment = preview;
        Toast.makeText(fragment.requireActivity(), "Changed", Toast.LENGTH_SHORT).show();
    }
}
