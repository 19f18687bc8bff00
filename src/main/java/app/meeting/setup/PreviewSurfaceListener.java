/*
 * Starts the join-meeting camera preview once the preview TextureView's surface exists. It finds
 * the front-facing camera id, stores that camera's first offered SurfaceTexture output size as the
 * fragment's previewSize, and checks the CAMERA permission. If the permission is granted, it opens
 * the camera with the fragment's cameraStateCallback. The other surface events do nothing.
 */
package app.meeting.setup;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.view.TextureView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

public final class PreviewSurfaceListener implements TextureView.SurfaceTextureListener {
    public final FragmentJoinMeetingPreview preview;

    public PreviewSurfaceListener(FragmentJoinMeetingPreview fragment) {
        this.preview = fragment;
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        int resultCode = FragmentJoinMeetingPreview.DEFAULT_INT;
        FragmentJoinMeetingPreview fragment = this.preview;
        CameraManager manager = (CameraManager)
                fragment.requireContext().getSystemService(Context.CAMERA_SERVICE);

        try {
            String id = FragmentJoinMeetingPreview.getFrontFacingCameraId(manager);
            // Without a front-facing camera the method returns silently and no preview starts.
            if (id == null) {
                return;
            }

            // Takes index 0 of the sizes the camera offers for SurfaceTexture output, without
            // comparing them to the width and height passed in.
            fragment.previewSize =
                    manager
                            .getCameraCharacteristics(id)
                            .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                            .getOutputSizes(SurfaceTexture.class)[0];

            // When the permission is missing, this requests it with request code 200 and returns;
            // opening the camera is not retried here, so it needs another call after the user
            // grants the permission.
            if (ContextCompat.checkSelfPermission(
                    fragment.requireContext(),
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        fragment.requireActivity(),
                        new String[]{Manifest.permission.CAMERA},
                        200
                );
                return;
            }

            // A null handler makes the camera deliver the state callbacks on the calling thread's
            // Looper.
            manager.openCamera(id, fragment.cameraStateCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false means TextureView does not release the SurfaceTexture itself; the caller
        // is then responsible for releasing it.
        return false;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
