/*
 * Checks that a pager SavedState written to a Parcel and read back through its CREATOR keeps both
 * the page position and the adapter's Bundle.
 */
package app.ui.pager;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import androidx.customview.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {

    @Test
    public void positionAndAdapterStateSurviveAParcel() {
        SavedState state = new SavedState(AbsSavedState.EMPTY_STATE);
        state.position = 3;
        Bundle adapterState = new Bundle();
        adapterState.putString("page", "calls");
        state.adapterState = adapterState;

        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // The parcel is rewound to the start so that createFromParcel reads the data that was just
        // written.
        parcel.setDataPosition(0);
        SavedState restored = SavedState.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(3, restored.position);
        // The adapter state comes back typed loosely, so it is cast to Bundle to read the stored
        // entry.
        assertEquals("calls", ((Bundle) restored.adapterState).getString("page"));
    }
}
