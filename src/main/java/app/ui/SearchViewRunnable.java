package app.ui;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.ResourceCursorAdapter;

/**
 * Kind 0 defers to the search view. Any other kind clears the suggestions cursor, and does nothing
 * unless the adapter is the suggestions (ResourceCursorAdapter) kind.
 */
public final class SearchViewRunnable implements Runnable {
    public final int kind;
    public final SearchView searchView;

    public SearchViewRunnable(SearchView searchView, int i) {
        this.kind = i;
        this.searchView = searchView;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // SearchView's focused-state refresh: the plate and submit area follow the text field.
                int[] stateSet = this.searchView.findViewById(androidx.appcompat.R.id.search_src_text).hasFocus()
                        ? new int[]{android.R.attr.state_focused} : new int[0];
                for (int id : new int[]{androidx.appcompat.R.id.search_plate, androidx.appcompat.R.id.submit_area}) {
                    View area = this.searchView.findViewById(id);
                    if (area != null && area.getBackground() != null) {
                        area.getBackground().setState(stateSet);
                    }
                }
                this.searchView.invalidate();
                return;
            default:
                // Releases the cursor held by the suggestions adapter.
                CursorAdapter adapter = this.searchView.getSuggestionsAdapter();
                if (adapter instanceof ResourceCursorAdapter) {
                    adapter.changeCursor(null);
                    return;
                } else {
                    return;
                }
        }
    }
}
