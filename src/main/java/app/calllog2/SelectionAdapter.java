/*
 * RecyclerView adapter base that keeps a selection-mode flag and a map of selected positions
 * shared with its SelectionBarController.
 */
package app.calllog2;

import androidx.recyclerview.widget.RecyclerView.Adapter;

import android.util.SparseBooleanArray;

import java.util.ArrayList;

public abstract class SelectionAdapter extends Adapter {
    public boolean selectionMode = false;
    public final SparseBooleanArray selectedItems = new SparseBooleanArray();
    public final SelectionBarController listener;

    public SelectionAdapter(SelectionBarController listener) {
        this.listener = listener;
    }

    public abstract Object getItem(int i);

    /**
     * Collects every key of selectedItems in ascending order, whatever its stored value; positions
     * 5 and 2 give [2, 5].
     */
    public final ArrayList getSelectedPositions() {
        SparseBooleanArray s = this.selectedItems;
        ArrayList positions = new ArrayList(s.size());
        for (int i = 0; i < s.size(); i++) {
            positions.add(s.keyAt(i));
        }
        return positions;
    }
}
