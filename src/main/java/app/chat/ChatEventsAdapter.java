package app.chat;

// Rows of a chat room's history (its event log): one line per event, a message's text.

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.linphone.core.EventLog;

public final class ChatEventsAdapter extends RecyclerView.Adapter<ChatEventsAdapter.EventHolder> {
    /**
     * Never null; starts empty.
     */
    public EventLog[] events = new EventLog[0];

    /** Shows the given history in place of the previous one. */
    public void refreshEvents(EventLog[] history) {
        // A null history shows an empty list.
        events = history != null ? history : new EventLog[0];
        // The whole list is redrawn, without item animations.
        notifyDataSetChanged();
    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EventHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(EventHolder holder, int position) {
        EventLog event = events[position];
        // Events that carry no chat message show an empty line.
        holder.text.setText(event.getChatMessage() != null ? event.getChatMessage().getTextContent() : "");
    }

    @Override
    public int getItemCount() {
        return events.length;
    }

    public static final class EventHolder extends RecyclerView.ViewHolder {
        public final TextView text;

        public EventHolder(View view) {
            super(view);
            // text1 is the TextView inside simple_list_item_1.
            text = view.findViewById(android.R.id.text1);
        }
    }
}
