/*
 * Checks that ViewInflater builds a widget from a class-name prefix plus a short name, and returns
 * null for a name that resolves to no class. The context goes into constructorArgs before
 * createView is called.
 */
package app.ui4;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewInflaterTest {

    @Test
    public void createsAViewFromItsPrefixedNameOrNullWhenThereIsNone() {
        Context context = RuntimeEnvironment.getApplication();
        ViewInflater inflater = new ViewInflater();
        inflater.constructorArgs[0] = context;
        // Prefix and name join to "android.widget.ProgressBar", a real framework class.
        assertTrue(inflater.createView(context, "ProgressBar", "android.widget.") instanceof ProgressBar);
        // "android.widget.NoSuchWidget" names no class, so the result is null rather than an
        // exception.
        assertNull(inflater.createView(context, "NoSuchWidget", "android.widget."));
    }
}
