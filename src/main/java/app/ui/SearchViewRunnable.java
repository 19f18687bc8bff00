package app.ui;

import androidx.appcompat.widget.SearchView;

import app.cursor.CursorBinder;

/**
 * Kind 0 defers to the search view. Any other kind clears the suggestions cursor, and does nothing
 * unless the adapter is a CursorListener.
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
                this.searchView.v();
                return;
            default:
                // Releases the cursor held by the suggestions adapter.
                CursorBinder adapter = this.searchView.c0;
                if (adapter instanceof CursorListener) {
                    adapter.setCursor(null);
                    return;
                } else {
                    return;
                }
        }
    }
}
