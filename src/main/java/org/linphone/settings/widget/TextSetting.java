/*
 * A settings row with a single-line text field whose hint comes from an XML attribute. Values are
 * written as strings through the setValue overloads and read back with getValue, and focus changes
 * go to a FocusListener.
 */
package org.linphone.settings.widget;

import app.chat.tasks.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;

import app.ui.FocusListener;

public class TextSetting extends BasicSetting {
    public EditText editText;

    public TextSetting(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void inflateLayout() {
        rootView = LayoutInflater.from(context).inflate(2131558728, this, true);
    }

    @Override
    public final void initView(AttributeSet attributeSet) {
        super.initView(attributeSet);
        editText = rootView.findViewById(2131363269);
        // Plain text with suggestions off; setInputType below replaces these flags as a whole.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        if (attributeSet != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, AttrIds.colorAttrs, 0, 0);

            try {
                // A missing hint attribute passes null, which leaves the field without a hint.
                String hint = typedArray.getString(0);
                editText.setHint(hint);
            } finally {
                typedArray.recycle();
            }
        }

        editText.setOnFocusChangeListener(new FocusListener(3, this));
    }

    public void setValue(String value) {
        editText.setText(value);
    }

    public void setValue(int value) {
        setValue(String.valueOf(value));
    }

    public void setValue(float value) {
        // Uses Java float formatting, so 2f becomes "2.0" and 1.5f becomes "1.5".
        setValue(String.valueOf(value));
    }

    public void setInputType(int inputType) {
        editText.setInputType(inputType);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    public String getValue() {
        return editText.getText().toString();
    }
}
