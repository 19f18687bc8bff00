/*
 * Receives the full selection map from SelectableMediaViewHolder after each tap.
 */
package app.adapters;

import java.util.LinkedHashMap;

public interface SelectionListener {
    void onSelectionChanged(LinkedHashMap map);
}
