package app.ui;

import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

/**
 * Forwards a TextView's input filters and emoji settings to its helper.
 */
public final class EmojiTextHelper {
    /**
     * Input filters and emoji settings for this TextView are handled through helper.
     */
    public final TextView textView;
    public final EmojiTextViewHelper helper;

    /**
     * Creates a helper attached to the given TextView.
     * @param textView TextView whose input filters and emoji settings are handled.
     */
    public EmojiTextHelper(TextView textView) {
        this.textView = textView;
        this.helper = new EmojiTextViewHelper(textView);
    }

    /**
     * Wraps the given input filters through the helper's delegate.
     */
    public final InputFilter[] filterInputs(InputFilter[] filters) {
        return helper.getFilters(filters);
    }

    /**
     * Reads the emojiCompatEnabled attribute (true when absent) and applies it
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
                R.styleable.AppCompatTextView, defStyleAttr, 0);

        try {
            // When the attribute is absent, the value stays true. Because of this check, a missing
            // attribute always enables the setting.
            if (attributes.hasValue(R.styleable.AppCompatTextView_emojiCompatEnabled)) {
                enabled = attributes.getBoolean(R.styleable.AppCompatTextView_emojiCompatEnabled, true);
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
        helper.setEnabled(enabled);
    }

    public final void setEnabledState(boolean enabled) {
        helper.setEnabled(enabled);
    }
}
