/*
 * Builds rows for a list of ConversationSession chats, showing either a single contact's avatar or
 * initials, or a participant count. onBindViewHolder picks the branch by whether the session's
 * participants list is empty and fills the avatar and label views directly. It then installs a
 * click listener, sets the holder's context and calls ContactViewHolder4.bind to push the session
 * into the data-binding layout. The first list is submitted in the constructor, and later lists
 * are diffed through ItemDiffCallback.
 */
package app.adapters;

import androidx.databinding.DataBindingUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;

import app.calllog.ChatInteractionListener;
import app.callhistory.Contact;
import app.callhistory.DirectoryFilter;
import app.callhistory.UserSession;
import app.contacts.details.ContactItemBaseBinding;
import app.logging.AppUtils;
import app.queue.ItemDiffCallback;
import app.ui.ActionClickListener;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;

public final class ParticipantListAdapter extends ListAdapter<ConversationSession, RecyclerView.ViewHolder> {
    public static final ItemDiffCallback diffCallback =  new ItemDiffCallback(7);
    public final ChatInteractionListener listener;

    public ParticipantListAdapter(ArrayList arrayList, ChatInteractionListener participantListener) {
        super(diffCallback);
        this.listener = participantListener;
        submitList(arrayList);
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerview, int viewType) {
        // Inflated through DataBindingUtil as a ContactItemBaseBinding, which
        // ContactViewHolder4.bind later casts further to RecentChatRowBinding.
        ContactItemBaseBinding binding = (ContactItemBaseBinding) DataBindingUtil.inflate(LayoutInflater.from(recyclerview.getContext()), R.layout.item_chatandsms, recyclerview, false);
        return new ContactViewHolder4(binding);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ContactViewHolder4 contactViewHolder4 = (ContactViewHolder4) viewHolder;
        ConversationSession chatItem = getItem(position);
        contactViewHolder4.chatItem = chatItem;
        Contact contact = chatItem.secondaryContact;
        // participants must not be null: the log only reports that case, and the isEmpty call
        // below dereferences the list.
        AppUtils.logDebugDetail("Get participants is null", "" + (contactViewHolder4.chatItem.participants == null));
        CircleImageView avatarImage = contactViewHolder4.avatarImage;
        Context context = avatarImage.getContext();
        // An empty participant list selects the single-contact display, driven by
        // secondaryContact; otherwise the row shows a participant count.
        if (contactViewHolder4.chatItem.participants.isEmpty()) {
            com.microsoft.graph.models.a_2.v(new StringBuilder().append(chatItem.getDisplayName(context)).append(" "), chatItem.sessionId, "ChatAndSMS Details");
            // With no secondary contact the avatar falls back to the unknown-contact image. The
            // label shows initials from primaryContact, or from secondaryContact when
            // primaryContact is null, and an empty result hides the label.
            if (contact == null) {
                AppUtils.logDebugDetail("Gravatar", "Unavailable");
                avatarImage.setImageResource(R.drawable.unknown_contact);
                String s = "";

                Contact contact2 = chatItem.primaryContact;

                if (contact2 != null) {
                    s = contact2.getInitials(context);

                }
                else
                if (chatItem.secondaryContact != null) {
                    s = chatItem.secondaryContact.getInitials(context);
                }

                if (!"".equals(s)) {
                    TextView nameText = contactViewHolder4.nameText;
                    nameText.setText(s);
                    nameText.setVisibility(View.VISIBLE);
                } else {
                    avatarImage.setImageResource(R.drawable.unknown_contact);
                    TextView nameText2 = contactViewHolder4.nameText;
                    nameText2.setText("");
                    nameText2.setVisibility(View.INVISIBLE);
                }
            } else if (contact.getAvatarUrl().equals("")) {
                TextView nameText3 = contactViewHolder4.nameText;
                nameText3.setText(contact.getInitials(context));
                avatarImage.setImageResource(R.drawable.contact_initials_container);
                nameText3.setVisibility(View.VISIBLE);
                nameText3.bringToFront();
            } else {
                String initials = contact.getInitials(context);
                // The remote avatar is loaded only when Gravatar use is enabled for this context,
                // and the error callback gets the holder and the initials computed above.
                // Otherwise the unknown-contact image is shown. In both cases the label is hidden.
                if (AppUtils.isGravitarEnabled(context)) {
                    AppUtils.logDebugDetail("Gravitar", new StringBuilder().append("true: ").append(contact.getAvatarUrl()).toString());
                    ImageLoadRequest request = new ImageLoadRequest(context);
                    request.path = contact.getAvatarUrl();
                    request.height = 2131099805;
                    request.errorImage = new AvatarLoadCallback(this, contactViewHolder4, initials, 2);
                    request.target = (avatarImage);
                    AppUtils.loadImage(request);
                } else {
                    avatarImage.setImageResource(R.drawable.unknown_contact);
                }
                contactViewHolder4.nameText.setVisibility(View.INVISIBLE);
            }
        } else {
            // Counts distinct participants. Each entry has its double quotes stripped and is
            // skipped if already counted, if it contains the string from
            // UserSession.getSubscriberUser(), or if any DirectoryFilter.history prefix contains
            // it. For example, with an empty history the entries "\"A\"", "A" and "B" give clean =
            // [A, B] and the label "2".
            StringBuilder nameCount = new StringBuilder("");
            ArrayList parties = contactViewHolder4.chatItem.participants;
            ArrayList<String> clean;
            if (parties != null && !parties.isEmpty()) {
                AppUtils.logDebugDetail("Remove duplicates", parties.toString());
                clean = new ArrayList<>();

                Iterator partyIt = parties.iterator();

                nextParty:
                while (partyIt.hasNext()) {
                    String party = (String) partyIt.next();
                    String trimmed = party.replaceAll("\"", "");

                    if (!clean.contains(trimmed) && !trimmed.contains(UserSession.getSubscriberUser())) {
                        ArrayList history = DirectoryFilter.history;
                        if (history != null && !history.isEmpty()) {
                            Iterator historyIt = history.iterator();

                            while (historyIt.hasNext()) {
                                DirectoryFilter dirSearch = (DirectoryFilter) historyIt.next();
                                // Skip participants that match a history entry
                                if (dirSearch.prefix.contains(trimmed) || dirSearch.prefix.equals(trimmed)) {
                                    // The labeled continue jumps to the next participant, so a
                                    // history match skips the add below.
                                    continue nextParty;
                                }
                            }
                        }

                        clean.add(trimmed);
                    }
                }
            } else {
                clean = null;
            }

            // The label shows only the count, drawn over the initials container image.
            contactViewHolder4.nameText.setText(nameCount.append(clean.size()).toString());
            contactViewHolder4.avatarImage.setImageResource(R.drawable.contact_initials_container);
            contactViewHolder4.nameText.setVisibility(View.VISIBLE);
            contactViewHolder4.nameText.bringToFront();
        }

        // A new click listener is built on every bind, replacing the one from the holder's
        // previous item.
        ActionClickListener actionClickListener = new ActionClickListener(this, 6, contactViewHolder4);

        contactViewHolder4.itemView.setOnClickListener(actionClickListener);
        // context must be set before bind, which copies it into the binding.
        contactViewHolder4.context = context;
        contactViewHolder4.bind(chatItem);
        return;
    }
}
