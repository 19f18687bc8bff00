/*
 * Holds the single text view of a plain label row.
 */
package app.adapters;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import android.view.View;
import android.widget.TextView;

public final class TextViewHolder extends ViewHolder {
    public TextView label;

    public TextViewHolder(View view) {
        super(view);
    }
}
