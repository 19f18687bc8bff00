package app.callhistory;

// One of a contact's numbers offered in the dialer's number chooser, with the icon of its kind.

import android.graphics.drawable.Drawable;

public final class NumberOption {
    public final String number;
    /**
     * Drawn before the number in the chooser row.
     */
    public final Drawable icon;

    public NumberOption(String number, Drawable icon) {
        this.number = number;
        this.icon = icon;
    }
}
