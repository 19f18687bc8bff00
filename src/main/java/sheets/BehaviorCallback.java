package sheets;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.meeting.setup.VideoMeetingChatFragment;

/**
 * Follows a bottom sheet; kind 5 is the meeting chat's media sheet, which closes as if cancelled
 * once it is dragged away.
 */
public final class BehaviorCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final int kind;
    public final Object owner;

    /**
     * The owner is cast to VideoMeetingChatFragment whatever the kind, so its mediaDialog must be
     * set before the sheet can hide.
     */
    public BehaviorCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // Only hiding acts on the sheet; every other state and every slide is ignored.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            ((VideoMeetingChatFragment) owner).mediaDialog.cancel();
        }
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }
}
