package com.google.android.material.datepicker;

import android.view.View;

import app.callbacks.ContactBindingContract;

/**
 * Click listener of a data-bound view: hands its callback id to the binding that owns the view.
 */
public final class w_2 implements View.OnClickListener {
    public final int sourceId;
    public final ContactBindingContract binding;

    /** kind 1, the only kind the bindings create, is the click listener. */
    public w_2(int sourceId, int kind, ContactBindingContract binding) {
        // kind is not stored, so every instance handles a click the same way.
        this.sourceId = sourceId;
        this.binding = binding;
    }

    @Override
    public void onClick(View view) {
        // The binding decides what sourceId means; the clicked view is not passed on.
        this.binding.onClickInternal(this.sourceId);
    }
}
