/*
 * Checks that CallHistoryAdapter.isLoadingItem treats null and a default-constructed
 * CallHistoryItem as the loading row, but not an item that carries a number or a nonzero first
 * constructor argument.
 */
package app.adapters;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.callhistory.CallHistoryItem;

import org.junit.Test;

public class CallHistoryAdapterTest {

    @Test
    public void onlyAnEmptyItemIsTheLoadingRow() {
        assertTrue(CallHistoryAdapter.isLoadingItem(null));
        assertTrue(CallHistoryAdapter.isLoadingItem(new CallHistoryItem()));
        assertFalse(CallHistoryAdapter.isLoadingItem(new CallHistoryItem(0, null, 0, "5551001", null, false, null, null, null, null, null, null)));
        assertFalse(CallHistoryAdapter.isLoadingItem(new CallHistoryItem(12, null, 0, null, null, false, null, null, null, null, null, null)));
    }
}
