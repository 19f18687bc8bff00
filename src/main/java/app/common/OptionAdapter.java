package app.common;

// Rows of the dialer's number chooser: each number with the icon of its kind before it.

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.callhistory.NumberOption;

import java.util.ArrayList;

public final class OptionAdapter extends ArrayAdapter<NumberOption> {
    public OptionAdapter(AppCompatActivity activity, ArrayList<NumberOption> options) {
        super(activity, android.R.layout.simple_list_item_1, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row is a TextView only because of simple_list_item_1; a different layout would break
        // this cast.
        TextView row = (TextView) super.getView(position, convertView, parent);
        NumberOption option = getItem(position);
        // Replaces the item's toString text that super set.
        row.setText(option.number);
        // The icon goes on the start side, so it moves to the right in right-to-left layouts.
        row.setCompoundDrawablesRelativeWithIntrinsicBounds(option.icon, null, null, null);
        // The padding is a quarter of the app icon size: 48 px gives 12 px.
        row.setCompoundDrawablePadding(row.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size) / 4);
        return row;
    }
}
