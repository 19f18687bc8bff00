/*
 * Checks that an ActivityResult comes back from a Parcel with its code and its Intent, or with a
 * null Intent. It also checks that toString names code -1 as RESULT_OK and code 0 as
 * RESULT_CANCELED.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {

    private static ActivityResult roundTrip(ActivityResult result) {
        Parcel parcel = Parcel.obtain();
        try {
            result.writeToParcel(parcel, 0);
            // Rewinds to the start so reading begins at the first written byte; the finally
            // returns the parcel to the pool even when a read fails.
            parcel.setDataPosition(0);
            return ActivityResult.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void resultWithAndWithoutIntentSurvivesAParcel() {
        ActivityResult back = roundTrip(new ActivityResult(-1, new Intent("pick").putExtra("n", "5551001")));
        assertEquals(-1, back.resultCode);
        assertEquals("5551001", back.data.getStringExtra("n"));
        assertEquals("ActivityResult{resultCode=RESULT_OK, data=" + back.data + "}", back.toString());

        ActivityResult cancelled = roundTrip(new ActivityResult(0, null));
        assertNull(cancelled.data);
        assertEquals("ActivityResult{resultCode=RESULT_CANCELED, data=null}", cancelled.toString());
    }
}
