/*
 * Checks what AppDialogFragment.setupDialog does to a dialog for style 3. The window must end up
 * neither focusable nor touchable, and the dialog must have no title.
 */
package app.ui4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDialogFragmentTest {

    @Test
    public void styleThreeDropsTheTitleAndMakesTheWindowInert() {
        AppCompatDialog dialog = new AppCompatDialog(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                androidx.appcompat.R.style.Theme_AppCompat_Light));
        new AppDialogFragment().setupDialog(dialog, 3);
        int inert = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // Masking with both flags checks that each one is set, whatever other flags the window
        // carries.
        assertEquals(inert, dialog.getWindow().getAttributes().flags & inert);
        assertTrue(dialog.getDelegate().hasWindowFeature(Window.FEATURE_NO_TITLE));
    }
}
