package app.calls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.r_2;
import com.lanralin.snapmobileandroid.R;

import java.util.ArrayList;

import app.callhistory.Contact;
import app.meeting.setup.PendingEntryLookup;
import meeting.Attendee;

/**
 * The meeting chat's list of private conversations: one row per attendee; tapping the row opens
 * the conversation, its remove button deletes it.
 */
public final class AttendeeAdapter extends RecyclerView.Adapter<AttendeeAdapter.RowHolder> {
    /**
     * Holds Attendee objects only; onBindViewHolder casts each item, so anything else fails there.
     */
    public ArrayList items = new ArrayList();
    public final PendingEntryLookup selectionListener;
    public final r_2 participantListener;
    public final PendingEntryLookup entryLookup;

    public AttendeeAdapter(PendingEntryLookup selectionListener, r_2 participantListener, PendingEntryLookup entryLookup) {
        this.selectionListener = selectionListener;
        this.participantListener = participantListener;
        this.entryLookup = entryLookup;
    }

    /** A row's views. */
    public static final class RowHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView initialsView;
        public final ImageView removeButton;

        public RowHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.private_chat_name);
            initialsView = view.findViewById(R.id.private_chat_initials);
            removeButton = view.findViewById(R.id.private_chat_remove);
        }
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.meeting_private_chat_row, parent, false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Attendee attendee = (Attendee) items.get(position);
        Context context = holder.itemView.getContext();
        Contact contact = attendee.contact;
        // The contact's name and initials win over the attendee's own.
        holder.nameView.setText(contact != null && contact.getFormattedName(context) != null ? contact.getFormattedName(context) : attendee.name);
        holder.initialsView.setText(contact != null && contact.getInitials(context) != null ? contact.getInitials(context) : attendee.initials);
        // Listeners are set on every bind, so a recycled row acts on the attendee it shows now,
        // not the previous one.
        holder.itemView.setOnClickListener(new MeetingActionListener(this, attendee, 1));
        holder.removeButton.setOnClickListener(new MeetingActionListener(this, attendee, 0));
    }

    @Override
    public int getItemCount() {
        // items must never be set to null.
        return items.size();
    }
}
