/*
 * Only the move to STATE_HIDDEN is acted on; slide offsets are ignored.
 */
package app.sheets;

// Follows the dialer sheet: once it is dragged away (hidden) the dialer fragment is dismissed.

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;

public final class DialerSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final int kind;
    public final DialerBottomSheetFragment dialer;

    public DialerSheetCallback(int kind, DialerBottomSheetFragment dialer) {
        this.kind = kind;
        this.dialer = dialer;
    }

    @Override
    public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // isAdded stops a repeated hidden state, or one arriving after the fragment has been
        // detached, from dismissing a fragment that is no longer there.
        if (newState == BottomSheetBehavior.STATE_HIDDEN && dialer.isAdded()) {
            // Unlike dismiss(), this still works after the activity has saved its state, where
            // dismiss() would throw an IllegalStateException.
            dialer.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onSlide(@NonNull View bottomSheet, float slideOffset) {
    }
}
