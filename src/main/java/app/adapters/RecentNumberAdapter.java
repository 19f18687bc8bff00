/*
 * Shows a list of ConnectionLabel numbers in a RecyclerView, one row_recent_dir row each. A click
 * on a row's container goes to an ActionClickListener together with the ServiceTag host. Binding
 * formats each label's name with PhoneFormatter. It bolds the name when it equals the prefix of
 * the DirectoryFilter history entry whose index is stored in shared preferences under "Saved SMS
 * Number".
 */
package app.adapters;

import android.view.ViewGroup;
import android.view.LayoutInflater;

import app.callhistory.DirectoryFilter;
import app.logging.AppUtils;
import app.ui.ActionClickListener;
import app.util.CallIdMapper;


import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ConnectionLabel;
import com.lanralin.snapmobileandroid.objects.ServiceTag;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public final class RecentNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final ArrayList<ConnectionLabel> items;
    public final ServiceTag listener;

    public RecentNumberAdapter(ServiceTag host, ArrayList<ConnectionLabel> arrayList) {
        new ArrayList<>();
        this.listener = host;
        this.items = arrayList;
    }

    @Override
    public int getItemCount() {
        ArrayList<ConnectionLabel> arrayList = this.items;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i10) {
        View e10 = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.row_recent_dir, recyclerView, false);
        SuggestionViewHolder suggestionViewHolder = new SuggestionViewHolder(e10);
        // Starts at 0 and is overwritten with the row's adapter position on every bind; the holder
        // is also what the container's ActionClickListener receives.
        suggestionViewHolder.position = 0;
        TextView textView = (TextView) e10.findViewById(R.id.text1);
        suggestionViewHolder.numberText = textView;
        // Style 0 is the normal typeface, so any bold look comes only from the HTML markup set
        // when the row is bound.
        textView.setTypeface(null, 0);
        ((RelativeLayout) e10.findViewById(R.id.grid_item_container)).setOnClickListener(new ActionClickListener(suggestionViewHolder, 5, this.listener));
        return suggestionViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i10) {
        Spanned fromHtml;
        ConnectionLabel connectionLabel = this.items.get(i10);
        SuggestionViewHolder suggestionViewHolder = (SuggestionViewHolder) baseViewHolder;
        TextView textView = suggestionViewHolder.numberText;
        String str = connectionLabel.name;
        Context context = baseViewHolder.itemView.getContext();
        ArrayList<DirectoryFilter> arrayList = DirectoryFilter.history;
        // With no history the text is set to null, and the row shows no number.
        if (arrayList == null || arrayList.isEmpty()) {
            fromHtml = null;
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.preference_file_key), 0);
            // The stored index is used only when it is below the history size; an index at or past
            // the end also leaves the text null.
            if (CallIdMapper.getInt(sharedPreferences, "Saved SMS Number") < arrayList.size()) {
                AppUtils.logDebugDetail("CNA", "SMA-2238 pref index:::" + CallIdMapper.getInt(sharedPreferences, "Saved SMS Number"));
                AppUtils.logDebugDetail("CNA", "SMA-2238 total indices:::" + arrayList.size());
                // Example: with 3 history entries and a stored index of 1, a row whose name equals
                // entry 1's prefix gets its formatted number wrapped in <b> and shows bold, and
                // every other row shows the plain formatted number.
                fromHtml = arrayList.get(CallIdMapper.getInt(sharedPreferences, "Saved SMS Number")).prefix.equals(str) ? Html.fromHtml("<b>" + PhoneFormatter.format(str) + "</b>") : Html.fromHtml(PhoneFormatter.format(str));
            } else {
                fromHtml = null;
            }
        }
        textView.setText(fromHtml);
        suggestionViewHolder.position = i10;
    }
}
