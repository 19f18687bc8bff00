/*
 * Binds attendees into rows that show a name, an extension or email, initials or a loaded avatar,
 * and a role label that gains an owner suffix for the current user. Items come from the
 * ListAdapter's submitted list and are compared by the shared DIFF_CALLBACK. When one of the three
 * optional listeners is null, its matching control is hidden instead of wired; the action and
 * resend controls go through ActionClickListener, which calls back into actionListener. updateItem
 * replaces one entry by copying the current list and submitting the copy.
 */
package app.calls;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.ListAdapter;



import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.r_2;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.queue.ItemDiffCallback;

import app.callhistory.Contact;
import app.callhistory.UserSession;

import listeners.AttendeeActionListener;
import listeners.AttendeeRemoveListener;

import meeting.Attendee;

import addparticipants.DrawableLoadListener;

import text.TextJoiner;

import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

public final class CallHistoryAdapter extends ListAdapter {

    public static final ItemDiffCallback DIFF_CALLBACK = new ItemDiffCallback(9);

    public final AttendeeRemoveListener removeListener;
    public final AttendeeActionListener actionListener;
    public final r_2 inviteSender;
    /**
     * When this is null or empty, the owner check in onBindViewHolder falls back to the session's
     * subscriber user.
     */
    public final String currentUserId;

    public CallHistoryAdapter(AttendeeRemoveListener removeListener,
                              AttendeeActionListener actionListener,
                              r_2 inviteSender,
                              String currentUserId) {
        super(DIFF_CALLBACK);
        this.removeListener = removeListener;
        this.actionListener = actionListener;
        this.inviteSender = inviteSender;
        this.currentUserId = currentUserId;
    }

    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        CallDetailViewHolder cdvh = (CallDetailViewHolder) holder;
        Attendee attendee = (Attendee) getItem(position);
        Contact contact = attendee.contact;
        String role = attendee.roleCode;
        String displayRole = role;
        // Capitalises only the first letter, using the default locale, so a role code host becomes
        // Host; a null or empty code passes through unchanged.
        if (role != null && !role.equals("")) {
            displayRole = role.substring(0, 1).toUpperCase(Locale.getDefault()) + role.substring(1);
        }

        String name = PhoneFormatter.format(contact.getFormattedName(cdvh.itemView.getContext()));
        cdvh.titleView.setText(name);

        String number = contact.getExtension();
        // A missing or empty extension falls back to the primary email.
        if (number == null || number.equals("")) {
            cdvh.statusView.setText(contact.getPrimaryEmail());
        } else {
            cdvh.statusView.setText(contact.getExtension());
        }

        String initials = contact.getInitials(cdvh.itemView.getContext());
        cdvh.dateView.setText(initials);

        CircleImageView avatarView = cdvh.avatarView;
        Context avatarCtx = avatarView.getContext();
        // Without an avatar URL, the initials show over the placeholder image; with one, the image
        // loader fetches it and the initials are hidden but still take up their space.
        if (contact.getAvatarUrl() == null || contact.getAvatarUrl().equals("")) {
            cdvh.dateView.setVisibility(View.VISIBLE);
            avatarView.setImageResource(2131099805);
        } else {
            com.bumptech.glide.Glide.with(avatarCtx)
                    .load(contact.getAvatarUrl())
                    .placeholder(2131099805)
                    .listener(new DrawableLoadListener(this, 3, cdvh))
                    .into(avatarView);
            cdvh.dateView.setVisibility(View.INVISIBLE);
        }

        String subscriberId = currentUserId;
        // Adds the owner suffix when the contact matches the session's subscriber user (if no id
        // was given) or matches the given id; for a role of Host with the fallback label, the
        // result is Host (Owner).
        if ((subscriberId == null || subscriberId.equals("")) && attendee.contact.matchesNumber(UserSession.getSubscriberUser())) {
            // The literal fallback label is used only when the avatar's context is null.
            String ownerLabel = avatarCtx != null ? avatarCtx.getString(2131952521) : "Owner";
            displayRole = TextJoiner.join(new StringBuilder(displayRole != null ? displayRole : "").append(" ("), ownerLabel, ")");
        } else if (subscriberId != null && attendee.contact.matchesNumber(subscriberId)) {
            String ownerLabel2 = avatarCtx != null ? avatarCtx.getString(2131952521) : "Owner";
            displayRole = TextJoiner.join(new StringBuilder(displayRole != null ? displayRole : "").append(" ("), ownerLabel2, ")");
        }

        cdvh.ownerView.setText(displayRole);

        // Each optional listener either wires its control or, when null, hides that control with
        // GONE.
        if (removeListener != null) {
            cdvh.removeButton.setOnClickListener(v -> removeListener.onAttendeeRemoved(attendee, position));
        } else {
            cdvh.removeButton.setVisibility(View.GONE);
        }

        if (actionListener != null) {
            cdvh.actionLayout.setOnClickListener(new ActionClickListener(this, attendee, position, cdvh, 0));
        } else {
            cdvh.actionLayout.setVisibility(8);
        }

        if (inviteSender != null) {
            cdvh.resendButton.setOnClickListener(new ActionClickListener(this, attendee, position, cdvh, 1));
        } else {
            cdvh.resendButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the row without attaching it to the parent, as RecyclerView requires, and fills
        // every holder field once so that binds only read them.
        View view = LayoutInflater.from(parent.getContext()).inflate(2131558580, parent, false);
        CallDetailViewHolder holder = new CallDetailViewHolder(view);
        holder.titleView = view.findViewById(2131362239);
        holder.statusView = view.findViewById(2131362240);
        holder.dateView = view.findViewById(2131362237);
        holder.ownerView = view.findViewById(2131362245);
        holder.avatarView = view.findViewById(2131362236);
        holder.actionLayout = view.findViewById(2131363067);
        holder.removeButton = view.findViewById(2131362165);
        holder.resendButton = view.findViewById(2131363185);
        return holder;
    }

    public final void updateItem(Attendee item, int position) {
        // Ignores a null item or a position outside 0 to itemCount minus 1; with 3 items, position
        // 3 is rejected.
        if (item == null || position < 0 || position > getItemCount() - 1) {
            return;
        }
        // Copies the current list because ListAdapter ignores a submit of the list instance it
        // already holds, so only a distinct list makes the change show.
        List newList = new ArrayList(getCurrentList());
        newList.set(position, item);
        submitList(newList);
    }
}
