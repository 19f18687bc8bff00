package addparticipants;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.logging.AppUtils;

// hide the last spinner item
public final class HideLastSpinnerAdapter extends ArrayAdapter
{
    @Override
    public int getCount() {
        int count = super.getCount();
        // Reports one fewer item, so the last entry never appears as a row of its own; an empty
        // list stays at 0.
        return count == 0 ? count : count - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AppUtils.logDebugDetail("TabFragment", "change text in Spinner");
        // Default, show the first item
        int newPos;
        // Positions at or past the full count fall back to row 0.
        if (position < super.getCount())
        {
            newPos = position;
        }
        else
        {
            // Trying to pick the last item?
            newPos = 0;
        }
        View view = super.getView(newPos, convertView, parent);

        // The first row shows the hidden last item as its text.
        //
        // Only change the text on FIRST item(0)
        //
        if (newPos == 0)
        {
            TextView text1View = (TextView)view.findViewById(android.R.id.text1);
            text1View.setText((CharSequence)this.getItem(getCount()));
        }
        return view;
    }

    public HideLastSpinnerAdapter(Context context, int x, Object[] y)
    {
        super(context, x, y);
    }
}
