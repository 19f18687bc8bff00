/*
 * Holds a suggested number's text view and the adapter position last bound to it.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

public final class SuggestionViewHolder extends ViewHolder {
    public TextView numberText;
    public int position;

    public SuggestionViewHolder(View view) {
        super(view);
    }
}
