/*
 * Shows a live camera preview before the user joins a meeting, and keeps the choices the join
 * button will pass on: camera on or off, mic, front or back lens and audio route. Camera work runs
 * on a background HandlerThread that onResume starts and onPause stops, and the camera is closed
 * before that thread quits. The camera opens only when the camera toggle is on and the texture has
 * a surface, so either a resumed texture that is already available or the surface listener
 * triggers it. The device callback and the click listeners are each given this fragment and work
 * through its public fields.
 */
package com.lanralin.snapmobileandroid.video.fragments;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.video.MeetingActivity;

import app.callhistory.UserSession;
import app.logging.AppUtils;
import app.meeting.setup.CameraDeviceCallback;
import app.meeting.setup.JoinPreviewClickListener;
import app.meeting.setup.PreviewSurfaceListener;
import meeting.VideoMeeting;

/**
 * The screen shown before joining a meeting: a camera preview (or the user's avatar), the mic,
 * camera and audio-route choices, and the join button that opens the meeting with them.
 */
public final class FragmentJoinMeetingPreview extends Fragment {
    public static int DEFAULT_INT;

    public VideoMeeting meeting;
    /**
     * Starts on; when false, openCamera does nothing, and updateCameraUi closes any open camera
     * and dims the camera button to half opacity.
     */
    public boolean cameraOn = true;
    /**
     * Here it is read only for the mic button's look: true shows the button at full opacity.
     */
    public boolean speakerOn = true;
    public boolean usesFrontCamera = true;
    /**
     * Starts on the speaker route, the only route for which updateAudioRouteUi marks the button
     * selected.
     */
    public int audioRoute = MeetingActivity.ROUTE_SPEAKER;
    public ImageView avatarImage;
    public TextView userNameText;
    public TextureView previewTexture;
    public View previewContainer;
    public BottomSheetDialog audioRouteDialog;
    /**
     * closeCamera nulls this and captureSession after closing them, so a second close does
     * nothing.
     */
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder requestBuilder;
    /**
     * Set only between onResume and onPause; null outside that window.
     */
    public Handler backgroundHandler;
    /**
     * For the back camera, this is the first output size its configuration map lists.
     */
    public Size previewSize;
    /**
     * One callback object for the fragment's life, reused on every open.
     */
    public final CameraDevice.StateCallback cameraStateCallback = new CameraDeviceCallback(this);
    private HandlerThread backgroundThread;
    private ImageView cameraButton;
    private ImageView micButton;
    private ImageView audioRouteButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_join_meeting_preview, container, false);
        if (getArguments() != null) {
            meeting = (VideoMeeting) getArguments().getSerializable("video_meeting");
        }
        avatarImage = view.findViewById(R.id.join_preview_avatar);
        userNameText = view.findViewById(R.id.join_preview_name);
        previewTexture = view.findViewById(R.id.join_preview_texture);
        previewContainer = view.findViewById(R.id.join_preview_container);
        cameraButton = view.findViewById(R.id.join_camera_button);
        micButton = view.findViewById(R.id.join_mic_button);
        audioRouteButton = view.findViewById(R.id.join_audio_route_button);
        userNameText.setText(UserSession.getFirstName() + " " + UserSession.getLastName());
        String avatarUrl = UserSession.instance.getAvatarUrl();
        if (avatarUrl != null && !avatarUrl.equals("") && AppUtils.isGravitarEnabled(getContext())) {
            Glide.with(this).load(avatarUrl).into(avatarImage);
        }
        view.findViewById(R.id.join_switch_camera_button).setOnClickListener(new JoinPreviewClickListener(this, 3));
        cameraButton.setOnClickListener(new JoinPreviewClickListener(this, 4));
        micButton.setOnClickListener(new JoinPreviewClickListener(this, 5));
        audioRouteButton.setOnClickListener(new JoinPreviewClickListener(this, 6));
        view.findViewById(R.id.join_meeting_button).setOnClickListener(new JoinPreviewClickListener(this, 7));
        // The texture has no surface yet at this point, so these calls only set the buttons'
        // looks; the openCamera inside updateCameraUi returns early.
        updateCameraUi();
        updateMicUi();
        updateAudioRouteUi();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh thread on each resume, since onPause quits the previous one.
        backgroundThread = new HandlerThread("CameraPreview");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
        // A texture that survived a pause already has its surface and its listener will not fire
        // again, so the camera is opened directly.
        if (previewTexture.isAvailable()) {
            openCamera();
        } else {
            previewTexture.setSurfaceTextureListener(new PreviewSurfaceListener(this));
        }
    }

    @Override
    public void onPause() {
        // The camera is closed first, while its handler thread is still running.
        closeCamera();
        if (backgroundThread != null) {
            // quitSafely lets messages that are already due run before the looper stops.
            backgroundThread.quitSafely();
            backgroundThread = null;
            backgroundHandler = null;
        }
        super.onPause();
    }

    /** The id of the first front-facing camera, or null when the device has none. */
    public static String getFrontFacingCameraId(CameraManager manager) throws CameraAccessException {
        return getCameraId(manager, CameraCharacteristics.LENS_FACING_FRONT);
    }

    private static String getCameraId(CameraManager manager, int facing) throws CameraAccessException {
        // Returns the first id, in the manager's order, whose lens faces the wanted way; an id
        // with no facing value is skipped, and no match gives null.
        for (String id : manager.getCameraIdList()) {
            Integer lensFacing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
            if (lensFacing != null && lensFacing == facing) {
                return id;
            }
        }
        return null;
    }

    // Opens the camera the preview uses now; the front one goes through the surface listener,
    // which also sizes the preview and asks for the permission.
    private void openCamera() {
        // Without a surface there is nothing to draw into, so the camera stays closed until the
        // surface listener fires.
        if (!cameraOn || previewTexture.getSurfaceTexture() == null) {
            return;
        }
        if (usesFrontCamera) {
            new PreviewSurfaceListener(this).onSurfaceTextureAvailable(previewTexture.getSurfaceTexture(), previewTexture.getWidth(), previewTexture.getHeight());
            return;
        }
        CameraManager manager = (CameraManager) requireContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String id = getCameraId(manager, CameraCharacteristics.LENS_FACING_BACK);
            // On a device with no back camera, the preview stays empty instead of failing.
            if (id == null) {
                return;
            }
            previewSize = manager.getCameraCharacteristics(id).get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(android.graphics.SurfaceTexture.class)[0];
            manager.openCamera(id, cameraStateCallback, backgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        // The session is closed before the device because the session belongs to that device.
        if (captureSession != null) {
            captureSession.close();
            captureSession = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
    }

    public void switchCamera() {
        // The flip is kept even while the camera is off, so the next open uses the chosen lens;
        // until then, openCamera returns early.
        usesFrontCamera = !usesFrontCamera;
        closeCamera();
        openCamera();
    }

    public void updateCameraUi() {
        cameraButton.setAlpha(cameraOn ? 1.0f : 0.5f);
        if (cameraOn) {
            openCamera();
        } else {
            closeCamera();
        }
    }

    public void updateMicUi() {
        micButton.setAlpha(speakerOn ? 1.0f : 0.5f);
    }

    public void updateAudioRouteUi() {
        // Three cases: speaker is selected at full opacity, earpiece is unselected at half
        // opacity, and bluetooth is unselected at full opacity.
        audioRouteButton.setSelected(audioRoute == MeetingActivity.ROUTE_SPEAKER);
        audioRouteButton.setAlpha(audioRoute == MeetingActivity.ROUTE_EARPIECE ? 0.5f : 1.0f);
    }

    private void chooseRoute(int route) {
        // The dialog may never have been shown, so it is dismissed only when present.
        if (audioRouteDialog != null) {
            audioRouteDialog.dismiss();
        }
        audioRoute = route;
        updateAudioRouteUi();
    }

    /**
     * The headset choice sets the earpiece route.
     */
    public void clickedHeadset(View view) {
        chooseRoute(MeetingActivity.ROUTE_EARPIECE);
    }

    public void clickedBluetooth(View view) {
        chooseRoute(MeetingActivity.ROUTE_BLUETOOTH);
    }

    public void clickedSpeaker(View view) {
        chooseRoute(MeetingActivity.ROUTE_SPEAKER);
    }

    public boolean isEarpieceAvailable() {
        AudioManager audioManager = (AudioManager) requireContext().getSystemService(Context.AUDIO_SERVICE);
        // Scans every current output device; when none has the built-in earpiece type, the result
        // is false.
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            if (device.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                return true;
            }
        }
        return false;
    }

    // A screen diagonal of 7.8 inches or more counts as a tablet.
    public boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixels divided by dots per inch give inches on each side; for example, 1080 by 2340
        // pixels at 420 dpi is 2.57 by 5.57 inches, a diagonal of about 6.14, so not a tablet,
        // while 1200 by 1920 at 200 dpi gives about 11.3.
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        return Math.sqrt(x + y) >= 7.8;
    }
}
