package app.adapters;

import app.adapters.base.BaseViewHolder;

import android.view.View;
import android.widget.TextView;

/**
 * Holds one label view, assigned after construction.
 */
public final class TextViewHolder extends BaseViewHolder {
    public TextView label;

    public TextViewHolder(View view) {
        super(view);
    }
}
