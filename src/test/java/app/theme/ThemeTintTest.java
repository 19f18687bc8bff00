/*
 * Checks when ThemeTint.adjustColor changes a colour. Under the dark Material Components theme,
 * highColor gets the elevation overlay, matching what ElevationOverlayProvider composites at the
 * same elevation. Other colours, and highColor under the light theme, pass through unchanged.
 */
package app.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.elevation.ElevationOverlayProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeTintTest {

    private static Context themed(int theme) {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
    }

    @Test
    public void darkSurfaceGetsTheElevationOverlay() {
        Context context = themed(com.google.android.material.R.style.Theme_MaterialComponents);
        ThemeTint tint = new ThemeTint(context);
        // The elevation of 8 is scaled by the tint's density into pixels before it is applied.
        float elevation = 8 * tint.density;
        int tinted = tint.adjustColor(tint.highColor, elevation);
        assertNotEquals(tint.highColor, tinted);
        // The result must equal the provider's own composite at the same elevation, so ThemeTint
        // adds nothing beyond that overlay.
        assertEquals(new ElevationOverlayProvider(context).compositeOverlayWithThemeSurfaceColorIfNeeded(elevation), tinted);
    }

    @Test
    public void otherColoursAndLightThemesStayAsTheyAre() {
        ThemeTint dark = new ThemeTint(themed(com.google.android.material.R.style.Theme_MaterialComponents));
        // Only highColor is tinted, even at an elevation of 40 under the dark theme.
        assertEquals(Color.RED, dark.adjustColor(Color.RED, 40f));
        ThemeTint light = new ThemeTint(themed(com.google.android.material.R.style.Theme_MaterialComponents_Light));
        // Under the light theme no overlay is applied, so highColor comes back as is.
        assertEquals(light.highColor, light.adjustColor(light.highColor, 40f));
    }
}
