/*
 * Lists subscriber accounts, each a JSONObject with a name and a login, as rows showing initials,
 * full name, login and a radio button. selectedPosition holds the one checked row and starts at -1
 * for none. SubscriberCheckListener updates it, and each bind reads it to set the radio state.
 * getInitials takes the first letter of the first and last name parts, in an order chosen by a UI
 * config flag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import java.util.ArrayList;

import org.json.JSONObject;

import app.callhistory.UserSession;
import app.logging.AppUtils;
import com.lanralin.snapmobileandroid.R;

public final class SubscriberAdapter extends RecyclerView.Adapter {
    /**
     * Must be the SsoChooseSubscriberFragment, since SubscriberCheckListener casts it to that
     * class.
     */
    public final SubscriberSelectListener callback;
    public final ArrayList subscribers;
    public int selectedPosition = -1;


    public SubscriberAdapter(ArrayList mArrayList, SubscriberSelectListener subscriberSelectListener) {
        this.callback = subscriberSelectListener;
        this.subscribers = mArrayList;
    }

    public static String getInitials(Context context, String name) {
        // A name without a space is treated as a first name only
        int space = name.indexOf(" ");
        // Splits only at the first space: "Jo Ann Ray" gives first "Jo" and last "Ann Ray", so
        // "JA", or "AJ" when MOBILE_REVERSE_NAME_DISPLAY_ORDER is true. An empty name yields an
        // empty string.
        String first = space >= 0 ? name.substring(0, space) : name;
        String last = space >= 0 ? name.substring(space + 1) : "";
        StringBuilder sb = new StringBuilder();
        if (UserSession.getUiConfigBoolean(context, "MOBILE_REVERSE_NAME_DISPLAY_ORDER", false)) {
            if (!"".equals(last)) {

                sb.append(last.substring(0, 1));
            }
            if (!"".equals(first)) {

                sb.append(first.substring(0, 1));
            }
        } else {
            if (!"".equals(first)) {

                sb.append(first.substring(0, 1));
            }
            if (!"".equals(last)) {

                sb.append(last.substring(0, 1));
            }
        }
        return sb.toString();
    }

    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.subscribers;
        // A null list counts as empty.
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public final ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int type) {
        View inflate = LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.subscribers_items, recyclerView, false);

        // The holder's views are assigned here rather than in its constructor, so its fields stay
        // null until this method fills them.
        SubscriberViewHolder subscriberViewHolder = new SubscriberViewHolder(inflate);
        TextView nameText = inflate.findViewById(R.id.name);
        subscriberViewHolder.nameText = nameText;
        TextView fullNameText = inflate.findViewById(R.id.full_name);
        subscriberViewHolder.fullNameText = fullNameText;
        TextView loginText = inflate.findViewById(R.id.extension);
        subscriberViewHolder.loginText = loginText;
        RadioButton radioButton = inflate.findViewById(R.id.radioButton);
        subscriberViewHolder.radioButton = radioButton;
        return subscriberViewHolder;
    }

    @Override
    public final void onBindViewHolder(ViewHolder baseHolder, int position) {
        SubscriberViewHolder holder = (SubscriberViewHolder) baseHolder;

        StringBuilder sb = new StringBuilder();
        sb.append("onBindViewHolder pos::").append(position);
        sb.append("::seelcted pos ::").append(this.selectedPosition);
        AppUtils.logErrorDetail("SubscriberAdapter", sb.toString());

        try {
            // getString throws if "name" or "subscriber_login" is missing; the catch logs the
            // error and leaves the row partly filled.
            JSONObject jSONObject = (JSONObject) this.subscribers.get(position);

            String name = jSONObject.getString("name");
            holder.nameText.setText(getInitials(holder.itemView.getContext(), name));
            holder.loginText.setText(((JSONObject) this.subscribers.get(position)).getString("subscriber_login"));
            holder.fullNameText.setText(name);
            // This position's listener is attached before setChecked, so a check change made
            // during binding reaches this row's listener rather than one left over from the
            // holder's previous position.
            holder.radioButton.setOnCheckedChangeListener(new SubscriberCheckListener(this, position));
            holder.radioButton.setChecked(position == this.selectedPosition);
        } catch (Exception e) {
            AppUtils.logErrorDetail("SubscriberAdapter", "CAught exception::::" + e.getMessage());
            e.printStackTrace();
        }
    }
}
