/*
 * Shows the participants of a contact group as chips in a RecyclerView, using ContactAdapter's
 * diff callback to compare items. Each bind picks one of two styles. Non-server contacts, and
 * server contacts found in the shared or other lists, get a plain style. The remaining server
 * contacts get a presence style with a sort-order colour dot and an avatar. A tap on the remove
 * icon goes to ClickDispatchListener kind 5, and displayLabelFor builds the avatar text for the
 * plain style.
 */
package app.adapters;

import android.view.ViewGroup;
import android.view.LayoutInflater;
import androidx.recyclerview.widget.ListAdapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.callhistory.Contact;
import app.callhistory.ServerContact;
import app.chat.tasks.ClickDispatchListener;
import app.logging.AppUtils;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.Tagged;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ParticipantAdapter extends ListAdapter {
    /**
     * When true, the remove icon is hidden on every chip, so no chip offers removal.
     */
    public final boolean compact;
    public final Tagged contactGroup;

    public ParticipantAdapter(Tagged tagged, boolean compact) {
        super(ContactAdapter.DIFF_CALLBACK);
        this.contactGroup = tagged;
        this.compact = compact;
    }

    // Avatar label: the contact's initials, else taken from its formatted name or its display name.
    public static String displayLabelFor(Contact contact, Context context) {
        if (contact != null && contact.getInitials(context) != null && !contact.getInitials(context).equals("")) {
            return contact.getInitials(context);
        }
        if (contact != null && contact.getFormattedName(context) != null && !contact.getFormattedName(context).equals("")) {
            // A name counts as two words only if a space comes before the last character. "ann
            // lee" has its space at index 3, which is less than 6, so the label is "A" + "L" =
            // "AL". "Ann " has its space at the last index, so it falls to the next check and
            // gives "An".
            if (contact.getFormattedName(context).contains(" ")
                    && contact.getFormattedName(context).indexOf(" ") < contact.getFormattedName(context).length() - 1) {
                int spaceIndex = contact.getFormattedName(context).indexOf(" ");
                return contact.getFormattedName(context).substring(0, 1).toUpperCase()
                        + contact.getFormattedName(context).substring(spaceIndex + 1, spaceIndex + 2).toUpperCase();
            }
            // Names without a usable space give their first two characters as they are, without
            // upper-casing. A one-character formatted name returns "", because the display name is
            // tried only when the formatted name is null or empty.
            if (contact.getFormattedName(context).length() >= 2) {
                return contact.getFormattedName(context).substring(0, 2);
            }
        } else if (contact != null && contact.getDisplayName() != null && contact.getDisplayName().length() >= 2) {
            return contact.getDisplayName().substring(0, 2);
        }
        return "";
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Looks up every chip view once here, so that binding does not repeat findViewById.
        ConversationViewHolder2 participantViewHolder = new ConversationViewHolder2(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_participant_chip, parent, false));
        View view = participantViewHolder.itemView;
        participantViewHolder.removeIcon = (ImageView) view.findViewById(R.id.removeRecipient);
        participantViewHolder.menuIcon = (ImageView) view.findViewById(R.id.contactItemMenu);
        participantViewHolder.avatarView = (CircleImageView) view.findViewById(R.id.profileThumb);
        participantViewHolder.initialsText = (TextView) view.findViewById(R.id.profileInitials);
        participantViewHolder.nameText = (TextView) view.findViewById(R.id.contactItemHeader);
        participantViewHolder.secondaryText = (TextView) view.findViewById(R.id.contactItemSecondaryHeader);
        participantViewHolder.statusIcon = (ImageView) view.findViewById(R.id.contactItemSortOrderIcon);
        participantViewHolder.fallbackText = (TextView) view.findViewById(R.id.fallbackHeader);
        return participantViewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
        ConversationViewHolder2 viewHolder = (ConversationViewHolder2) baseViewHolder;
        Contact contact = (Contact) getItem(i);
        getItemCount();
        // The remove icon is hidden when at most one participant is left or in compact mode, and
        // shown otherwise.
        if (getItemCount() <= 1 || this.compact) {
            viewHolder.removeIcon.setVisibility(View.GONE);
        } else {
            viewHolder.removeIcon.setVisibility(View.VISIBLE);
        }
        if (contact != null) {
            Context context = viewHolder.itemView.getContext();
            AppUtils.logDebugDetail("View participants contact", contact.describe());
            if (contact.getFormattedName(context) != null) {
                AppUtils.logDebugDetail("View participants contact", contact.getFormattedName(context));
            }
            // The remove tap is handled by ClickDispatchListener kind 5, which gets this adapter,
            // the holder and the contact.
            viewHolder.removeIcon.setOnClickListener(new ClickDispatchListener(this, viewHolder, contact, 5));
            // Sets the name early from the formatted name, or from the display name if that is
            // null or empty. The branches below may hide or overwrite it.
            if (contact.getFormattedName(context) == null || contact.getFormattedName(context).equals("")) {
                viewHolder.nameText.setText(PhoneFormatter.format(contact.getDisplayName()));
            } else {
                viewHolder.nameText.setText(PhoneFormatter.format(contact.getFormattedName(context)));
            }
            viewHolder.secondaryText.setVisibility(View.VISIBLE);
            // Plain style covers any contact that is not a ServerContact, and any server contact
            // that also appears in the shared or other lists. All other server contacts get the
            // presence style in the else branch.
            if (!(contact instanceof ServerContact) || ServerContact.sharedContacts.contains(contact) || ServerContact.otherContacts.contains(contact)) {
                // A formatted name that is null or only whitespace hides the name, initials and
                // secondary line. The chip then shows only the formatted display name over the
                // unknown avatar.
                if (contact.getFormattedName(context) == null || contact.getFormattedName(context).trim().equals("")) {
                    viewHolder.nameText.setVisibility(View.GONE);
                    viewHolder.initialsText.setVisibility(View.GONE);
                    viewHolder.secondaryText.setVisibility(View.GONE);
                    viewHolder.avatarView.setImageResource(R.drawable.profile_thumb_unknown);
                    viewHolder.fallbackText.setText(PhoneFormatter.format(contact.getDisplayName()));
                    viewHolder.fallbackText.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.fallbackText.setVisibility(View.GONE);
                    viewHolder.nameText.setVisibility(View.VISIBLE);
                    viewHolder.nameText.setText(contact.getFormattedName(context));
                    viewHolder.avatarView.setImageResource(2131099805);
                    viewHolder.initialsText.setVisibility(View.VISIBLE);
                    viewHolder.initialsText.setText(displayLabelFor(contact, context));
                    viewHolder.secondaryText.setText(PhoneFormatter.format(contact.getDisplayName()));
                }
                // Plain chips never show the status dot or the item menu.
                viewHolder.statusIcon.setVisibility(View.GONE);
                viewHolder.menuIcon.setVisibility(View.GONE);
            } else {
                viewHolder.fallbackText.setVisibility(View.GONE);
                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.statusIcon.setVisibility(View.VISIBLE);
                // Sort orders 0, 1 and 2 each set a solid colour on the status dot. Any other
                // value sets no drawable, so the dot keeps whatever it last showed.
                int sortOrder = ((ServerContact) contact).sortOrder;
                if (sortOrder != 0) {
                    if (sortOrder != 1) {
                        if (sortOrder == 2) {
                            viewHolder.statusIcon.setImageDrawable(new ColorDrawable(-5636096));
                        }
                    } else {
                        viewHolder.statusIcon.setImageDrawable(new ColorDrawable(-6710887));
                    }
                } else {
                    viewHolder.statusIcon.setImageDrawable(new ColorDrawable(-16733696));
                }
                viewHolder.secondaryText.setText(PhoneFormatter.format(contact.getDisplayName()));
                // An empty avatar URL, or avatars turned off, shows the unknown image. Otherwise
                // the image is loaded into the avatar view, with AnimationRequestListener set as
                // the request's errorImage. In both cases the initials become INVISIBLE, so they
                // keep their space.
                if (contact.getAvatarUrl().equals("") || !AppUtils.isGravitarEnabled(context)) {
                    viewHolder.avatarView.setImageResource(R.drawable.profile_thumb_unknown);
                    viewHolder.initialsText.setVisibility(View.INVISIBLE);
                } else {
                    ImageLoadRequest imageLoadRequest = new ImageLoadRequest(context);
                    imageLoadRequest.path = contact.getAvatarUrl();
                    imageLoadRequest.height = 2131099805;
                    imageLoadRequest.errorImage = new AnimationRequestListener(this, viewHolder, contact, context, 0);
                    imageLoadRequest.target = viewHolder.avatarView;
                    AppUtils.loadImage(imageLoadRequest);
                    viewHolder.initialsText.setVisibility(View.INVISIBLE);
                }
            }
            if (this.compact) {
                viewHolder.removeIcon.setVisibility(View.GONE);
            }
        }
    }
}
