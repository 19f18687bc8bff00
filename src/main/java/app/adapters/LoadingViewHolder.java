package app.adapters;

import H0.A0_2;

import android.view.View;

public final class LoadingViewHolder extends A0_2 {

    public LoadingViewHolder(View v) {
        super(v);
    }
}
