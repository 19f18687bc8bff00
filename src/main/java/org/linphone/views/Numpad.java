/*
 * A dial pad view that inflates one of two layouts chosen by the landscape attribute, then hands a
 * shared AddressText to the descendants implementing AddressWidgetAware. findViewsByType walks the
 * view tree again on each setAddressWidget call, so views present at that moment are reached.
 */
package org.linphone.views;

import com.lanralin.snapmobileandroid.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.contacts.AddressWidgetAware;
import app.contacts.AddressWidgetButton;

import java.util.ArrayList;

public class Numpad extends LinearLayout implements AddressWidgetAware {
    public Numpad(Context context, AttributeSet attrs) {
        super(context, attrs);
        // When landscape is unset it is false, which selects the second layout.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Numpad);
        typedArray.getInt(R.styleable.Numpad_numpadStyle, 1);
        boolean landscape = typedArray.getBoolean(R.styleable.Numpad_landscape, false);
        typedArray.recycle();
        if (landscape) {
            LayoutInflater.from(context).inflate(2131558709, this);
        } else {
            LayoutInflater.from(context).inflate(2131558708, this);
        }
        setLongClickable(true);
    }

    // Recursively collects the descendant views of the given type
    public static ArrayList findViewsByType(ViewGroup viewGroup, Class type) {
        // Depth first in child order. A ViewGroup is searched but never itself collected, even
        // when it matches the type; callers cast the raw list unchecked.
        ArrayList<Object> children = new ArrayList<>();
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            ArrayList queue;
            if (child instanceof ViewGroup) {
                queue = findViewsByType((ViewGroup) child, type);
                children.addAll(queue);
            } else if (type.isInstance(child)) {
                final Object casted = type.cast(child);
                children.add(casted);
            }
        }
        return children;
    }

    @Override
    public final void onFinishInflate() {
        ArrayList<AddressWidgetButton> buttons = findViewsByType(this, AddressWidgetButton.class);
        for (AddressWidgetButton b : buttons) {
            // Nothing is set on the buttons here; they get the dialer field through setAddressWidget
        }
        super.onFinishInflate();
    }

    @Override
    public void setAddressWidget(AddressText e) {
        // Propagate the AddressText widget to every child that accepts it
        final ArrayList<AddressWidgetAware> results = findViewsByType(this, AddressWidgetAware.class);
        for (AddressWidgetAware r: results) {
            // A nested container that implements AddressWidgetAware is skipped, since only leaves
            // are collected. Calling this again re-binds every leaf, and an EraseButton then
            // registers one more text watcher on the field.
            r.setAddressWidget(e);
        }
    }
}
