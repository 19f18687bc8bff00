/*
 * A settings row with a spinner whose labels and stored values come from two parallel string
 * arrays in XML attributes. initView builds both lists and fills the spinner adapter. setValue
 * selects a row by stored value or, failing that, by label. When a listener is set, each selection
 * reports the value at the chosen position.
 */
package org.linphone.settings.widget;

import app.chat.tasks.AttrIds;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

public class ListSetting extends BasicSetting implements AdapterView.OnItemSelectedListener {
    public Spinner spinner;
    public List<String> entries;
    public List<String> entryValues;

    public ListSetting(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void inflateLayout() {
        rootView = LayoutInflater.from(context).inflate(2131558726, this, true);
    }

    @Override
    public final void initView(AttributeSet attributeSet) {
        super.initView(attributeSet);
        // Assigned here rather than at the declaration because initView runs inside the base
        // constructor; the lists stay empty when either array attribute is missing.
        entries = new ArrayList<>();
        entryValues = new ArrayList<>();

        spinner = rootView.findViewById(2131363272);
        spinner.setOnItemSelectedListener(this);

        if (attributeSet != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attributeSet, AttrIds.colorAttrs, 0, 0);
            try {
                CharSequence[] defaultEntries = typedArray.getTextArray(1);
                CharSequence[] defaultEntryValues = typedArray.getTextArray(2);
                // Both arrays are required, but their lengths are not compared, so a shorter
                // values array leaves some labels with no value.
                if (defaultEntryValues != null && defaultEntries != null) {
                    for (CharSequence e : defaultEntries) {
                        entries.add(e.toString());
                    }
                    for (CharSequence ev : defaultEntryValues) {
                        entryValues.add(ev.toString());
                    }

                    setupList(entries, entryValues);
                }
            } finally {
                typedArray.recycle();
            }
        }
    }

    private void setupList(List<String> entries, List<String> entryValues) {
        this.entries = entries;
        this.entryValues = entryValues;

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, entries);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    public void setValue(String value) {
        // Example: with labels [Low, High] and values [0, 1], setValue("1") matches a value at
        // index 1. setValue("High") misses the values, matches the label and also selects 1. An
        // unknown string leaves the selection unchanged.
        int index = entryValues.indexOf(value);
        if (index == -1) {
            index = entries.indexOf(value); // Use label instead of value
        }

        if (index != -1) {
            spinner.setSelection(index);
        }
    }

    public void setValue(int value) {
        setValue(String.valueOf(value));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        spinner.setEnabled(enabled);
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
        // A label with no value at its index reports null instead of throwing.
        if (listener != null && index < entries.size()) {
            String value = null;
            if (entryValues != null && index < entryValues.size()) {
                value = entryValues.get(index);
            }

            listener.onValueChanged(value);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {

    }
}
