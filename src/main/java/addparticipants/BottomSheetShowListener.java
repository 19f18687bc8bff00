/*
 * When a bottom sheet dialog is shown, this finds the dialog's sheet frame, sets its height to a
 * measured screen height and expands it. The mode value decides two things: how that height is
 * measured, and whether dragging is turned off. Modes 0 to 11 read the system display metrics, and
 * any other mode asks the target fragment's activity instead. The listener only works when
 * attached to a BottomSheetDialog, because onShow casts the dialog to that type.
 */
package addparticipants;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lanralin.snapmobileandroid.R;

// Stretches the dialog's bottom sheet to the screen height and expands it once the dialog is shown.
public final class BottomSheetShowListener implements DialogInterface.OnShowListener
{
    @Override
    public void onShow(DialogInterface dialog)
    {
        BottomSheetDialog d = (BottomSheetDialog) dialog;

        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        // If the dialog has no standard sheet frame there is nothing to resize, so the dialog
        // keeps its default layout.
        if (bottomSheet != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

            int windowHeight;
            if (mode >= 0 && mode <= 11) {
                windowHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            } else {
                // The remaining sheet measures the display through its own activity
                DisplayMetrics metrics = new DisplayMetrics();
                ((Activity) target.requireContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
                windowHeight = metrics.heightPixels;
            }
            if (layoutParams != null) {
                layoutParams.height = windowHeight;
            }
            // Assigning the params again makes the frame lay itself out with the new height before
            // the state change below.
            bottomSheet.setLayoutParams(layoutParams);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // Only some of the sheets clear this behaviour flag
            if (mode == 0 || mode == 3 || mode == 7 || mode == 9 || mode == 11) {
                // Modes 0, 3, 7, 9 and 11 stay fully open because the user cannot drag them down.
                // Every other mode can still be dragged.
                behavior.setDraggable(false);
            }
        }

    }

    public final int mode;
    public final BottomSheetDialogFragment target;

    public BottomSheetShowListener(BottomSheetDialogFragment fragment, int index) {
        mode = index;
        target = fragment;
    }
}
