/*
 * Dispatches clicks on the join-meeting preview screen, and the mode chooses the action. Modes 0
 * to 3 forward to the fragment's headset, Bluetooth, speaker and camera-switch handlers. Mode 4
 * toggles the camera preview against an avatar or name placeholder, and mode 5 toggles speakerOn
 * and refreshes the mic UI. Mode 6 offers an audio-route sheet when Bluetooth is available and
 * otherwise flips audioRoute between 1 and 2. Any other mode starts MeetingActivity with the
 * preview's choices. All state lives on the fragment: each listener only changes its fields and
 * calls its update methods.
 */
package app.meeting.setup;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.lanralin.snapmobileandroid.video.MeetingActivity;
import com.lanralin.snapmobileandroid.video.fragments.FragmentJoinMeetingPreview;

import org.linphone.receivers.BluetoothManager;

import app.callhistory.UserSession;
import app.logging.AppUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.appcompat.view.ContextThemeWrapper;

public final class JoinPreviewClickListener implements View.OnClickListener {
    public final int mode;
    public final FragmentJoinMeetingPreview fragment;

    public JoinPreviewClickListener(FragmentJoinMeetingPreview fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        FragmentJoinMeetingPreview fragment = this.fragment;
        switch (mode) {
            case 0:
                fragment.clickedHeadset(view);
                return;
            case 1:
                fragment.clickedBluetooth(view);
                return;
            case 2:
                fragment.clickedSpeaker(view);
                return;
            case 3:
                fragment.switchCamera();
                return;
            case 4:
                fragment.cameraOn = !fragment.cameraOn;
                // Camera on: the live texture is shown and both placeholders are hidden. Camera
                // off: the texture is hidden and the placeholder container is shown.
                if (fragment.cameraOn) {
                    fragment.avatarImage.setVisibility(View.GONE);
                    fragment.userNameText.setVisibility(View.GONE);
                    fragment.previewTexture.setVisibility(View.VISIBLE);
                    fragment.previewContainer.setVisibility(View.GONE);
                } else {
                    // The avatar image is shown alone only when the session has a non-empty avatar
                    // URL and the Gravatar setting is on; otherwise the name text is shown along
                    // with a fixed image resource.
                    if (UserSession.instance.getAvatarUrl() != null && !UserSession.instance.getAvatarUrl().equals("")
                            && AppUtils.isGravitarEnabled(fragment.getContext())) {
                        fragment.avatarImage.setVisibility(View.VISIBLE);
                        fragment.userNameText.setVisibility(View.GONE);
                    } else {
                        fragment.userNameText.setVisibility(View.VISIBLE);
                        fragment.avatarImage.setVisibility(View.VISIBLE);
                        fragment.avatarImage.setImageResource(2131099805);
                    }
                    fragment.previewContainer.setVisibility(View.VISIBLE);
                    fragment.previewTexture.setVisibility(View.GONE);
                }
                fragment.updateCameraUi();
                return;
            case 5:
                // This flag feeds updateMicUi and is later passed to MeetingActivity under
                // is_mic_on.
                fragment.speakerOn = !fragment.speakerOn;
                fragment.updateMicUi();
                return;
            case 6:
                int i = FragmentJoinMeetingPreview.DEFAULT_INT;
                if (BluetoothManager.getInstance().isBluetoothAvailable()) {
                    LayoutInflater inflater = (LayoutInflater) fragment.requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView;
                    // The layout with the headset row is used when an earpiece exists or the
                    // device is not a tablet; only in that layout is a mode 0 listener wired.
                    if (fragment.isEarpieceAvailable() || !fragment.isTablet()) {
                        popupView = inflater.inflate(2131558453, null);
                        popupView.findViewById(2131362395).setOnClickListener(new JoinPreviewClickListener(fragment, 0));
                    } else {
                        popupView = inflater.inflate(2131558454, null);
                    }
                    // Both layouts have Bluetooth and speaker rows, which route back into modes 1
                    // and 2 of this class.
                    popupView.findViewById(2131362007).setOnClickListener(new JoinPreviewClickListener(fragment, 1));
                    popupView.findViewById(2131363311).setOnClickListener(new JoinPreviewClickListener(fragment, 2));
                    ContextThemeWrapper themedContext = new ContextThemeWrapper(fragment.requireContext(), 2132017443);
                    // Stored on the fragment, replacing any sheet kept from an earlier click.
                    fragment.audioRouteDialog = new BottomSheetDialog(themedContext);
                    fragment.audioRouteDialog.setContentView(popupView);
                    fragment.audioRouteDialog.show();
                } else if (fragment.audioRoute == 1) {
                    fragment.audioRoute = 2;
                    fragment.updateAudioRouteUi();
                } else {
                    fragment.audioRoute = 1;
                    fragment.updateAudioRouteUi();
                }
                return;
            default:
                i = FragmentJoinMeetingPreview.DEFAULT_INT;
                // Without an attached activity nothing starts; only a log line is written.
                if (fragment.getActivity() == null) {
                    AppUtils.logDebugDetail("FragmentJoinMeetingPreview", "goToMeeting: Activity is null");
                } else {
                    try {
                        AppUtils.logDebugDetail("FragmentJoinMeetingPreview", "goToMeeting: Activity is not null, loading video meeting: " + fragment.meeting.id);
                        // The extras carry the meeting id and object plus the preview's camera,
                        // audio-route and flag choices, so the meeting opens with them.
                        Intent intent = new Intent(fragment.requireActivity(), MeetingActivity.class);
                        intent.putExtra("id", fragment.meeting.id);
                        intent.putExtra("is_video_on", fragment.cameraOn);
                        intent.putExtra("is_speaker_on", fragment.usesFrontCamera);
                        intent.putExtra("audio_route", fragment.audioRoute);
                        intent.putExtra("is_mic_on", fragment.speakerOn);
                        intent.putExtra("video_meeting", fragment.meeting);
                        fragment.startActivity(intent);
                    } catch (Exception e) {
                        // A failure to start the activity is only printed, and the preview screen
                        // stays where it is.
                        e.printStackTrace();
                    }
                }
                return;
        }
    }
}
