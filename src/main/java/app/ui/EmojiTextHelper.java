package app.ui;

import android.content.res.TypedArray;
import android.support.v4.media.session.l_2;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import app.emoji.EmojiInputDelegate;
import app.res.ViewStyleables;

/**
 * Forwards a TextView's input filters and emoji settings to its helper.
 */
public final class EmojiTextHelper {
    /**
     * Input filters and emoji settings for this TextView are handled through helper.
     */
    public final TextView textView;
    public final l_2 helper;

    /**
     * Creates a helper attached to the given TextView.
     * @param textView TextView whose input filters and emoji settings are handled.
     */
    public EmojiTextHelper(TextView textView) {
        this.textView = textView;
        this.helper = new l_2(textView);
    }

    /**
     * Wraps the given input filters through the helper's delegate.
     */
    public final InputFilter[] filterInputs(InputFilter[] filters) {
        return ((EmojiInputDelegate) helper.d).wrapFilters(filters);
    }

    /**
     * Reads the boolean attribute at index 14 (true when absent) and applies it
     * through {@link #setEnabledState(boolean)}.
     *
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style
     * resource that supplies default values for the view. Can be 0 to not look for defaults.
     */
    public final void applyAttributes(AttributeSet attrs, int defStyleAttr) {
        final boolean enabled;

        // The TypedArray must be recycled once read. The finally block ensures this happens even
        // if a read throws.
        final TypedArray attributes = textView.getContext().obtainStyledAttributes(attrs,
                ViewStyleables.emojiTextViewAttrs, defStyleAttr, 0);

        try {
            // When the attribute is absent, the value stays true. Because of this check, a missing
            // attribute always enables the setting.
            if (attributes.hasValue(14)) {
                enabled = attributes.getBoolean(14, true);
            } else {
                enabled = true;
            }
        } finally {
            attributes.recycle();
        }

        // The state is applied only after the TypedArray has been recycled.
        setEnabledState(enabled);
    }

    /**
     * This calls the delegate's setEnabled, which is a separate call from setEnabledState below.
     */
    public final void setEnabled(boolean enabled) {
        ((EmojiInputDelegate) helper.d).setEnabled(enabled);
    }

    public final void setEnabledState(boolean enabled) {
        ((EmojiInputDelegate) helper.d).setEnabledState(enabled);
    }
}
