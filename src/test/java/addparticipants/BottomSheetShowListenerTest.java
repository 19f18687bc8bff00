/*
 * Runs BottomSheetShowListener's onShow on a real, shown BottomSheetDialog under Robolectric and
 * reads the outcome from the dialog's design_bottom_sheet view. In mode 0 the listener is expected
 * to stretch the sheet to the screen height, expand it and lock dragging. In mode 1 the sheet is
 * expected to stay draggable.
 */
package addparticipants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetShowListenerTest {

    private BottomSheetDialog shownDialog() {
        // BottomSheetDialog needs a Material Components theme, so the application context is
        // wrapped in one.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.google.android.material.R.style.Theme_MaterialComponents_Light);
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        // Content is set and the dialog shown first, so onShow meets the sheet view as it is after
        // a real show.
        dialog.setContentView(new View(context));
        dialog.show();
        return dialog;
    }

    @Test
    public void stretchesTheSheetToTheScreenAndExpandsIt() {
        BottomSheetDialog dialog = shownDialog();
        new BottomSheetShowListener(null, 0).onShow(dialog);
        FrameLayout sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
        // The expected height is the system display height in pixels, that is, the full screen.
        assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels, sheet.getLayoutParams().height);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior.getState());
        assertFalse(behavior.isDraggable());
    }

    @Test
    public void onlySomeModesLockTheSheet() {
        BottomSheetDialog dialog = shownDialog();
        new BottomSheetShowListener(null, 1).onShow(dialog);
        FrameLayout sheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        assertTrue(BottomSheetBehavior.from(sheet).isDraggable());
    }
}
