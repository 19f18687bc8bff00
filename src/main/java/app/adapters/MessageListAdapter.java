/*
 * Voicemail list adapter that draws data-bound rows, plus a plain empty row for null or blank
 * items. onLoadMore appends a null item as the loading row, and getItemViewType turns it and any
 * blank voicemail into the empty view. onBindViewHolder wires per-row action listeners and sets
 * icon visibility from the static VoicemailFragment.voicemailType and from hideMenu. As a
 * CallUpdateListener, it also pushes a contact's extension into searchView as a submitted query.
 */
package app.adapters;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import app.callhistory.Contact;
import app.callhistory.Voicemail;
import app.calllog.VoicemailFragment;
import app.contacts.details.ContactItemBase;
import app.contacts.details.VoicemailItemBinding;
import app.queue.ItemDiffCallback;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.CallUpdateListener;
import com.lanralin.snapmobileandroid.objects.Disposable;

import java.util.ArrayList;

/**
 * Used to display the list of voicemails.
 */
public final class MessageListAdapter extends ListAdapter implements CallUpdateListener {

    public static final ItemDiffCallback DIFF_CALLBACK = new ItemDiffCallback(8);

    private static final int EMPTY_VIEW = 0;
    private static final int ITEM_VIEW = 1;
    /**
     * Last query set from a contact's extension in onCallUpdated.
     */
    public String query;
    public ContactAdapter contactAdapter;
    /**
     * Must be set before onCallUpdated runs, which uses it without a null check.
     */
    public SearchView searchView;
    public boolean searchCollapsed;
    /**
     * When true, every row's delete icon is hidden.
     */
    public boolean hideMenu = false;
    public final Activity activity;
    public final Disposable actionListener;
    public final LayoutInflater inflater;

    public MessageListAdapter(FragmentActivity activity, ArrayList list, Disposable actionListener, boolean hideMenu) {
        super(DIFF_CALLBACK);
        this.activity = activity;
        this.actionListener = actionListener;
        inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.hideMenu = hideMenu;
        submitList(list);
    }

    /**
     * Shows a loading row (a null item, drawn as the empty view) at the end while the next page
     * loads; the next submitted list replaces it.
     */
    public final void onLoadMore() {
        int count = getItemCount();
        // Does nothing on an empty list or when the tail is already the null loading row, so
        // repeated calls add at most one row.
        if (count > 0 && getItem(count - 1) != null) {
            ArrayList items = new ArrayList<>(getCurrentList());
            items.add(null);
            submitList(items);
        }
    }

    @Override
    public final void onCallUpdated(Contact contact) {
        query = contact.getExtension();
        // Passing true submits the query instead of only setting the text; the view is then hidden
        // and marked collapsed.
        searchView.setQuery(query, true);
        searchView.setVisibility(View.GONE);
        searchCollapsed = true;
    }

    @Override
    public final int getItemViewType(int position) {
        Voicemail item = (Voicemail) getItem(position);
        // An item without any data is shown as the empty view
        return item != null && (item.forwarded || !item.fromName.equals("") || item.recordTime != null
                || !item.fromNumber.equals("") || item.duration != null || item.index != null
                || item.url != null || item.transcription != null) ? ITEM_VIEW : EMPTY_VIEW;
    }

    /**
     * Replaces the content in the views.
     *
     * @param holder   VoicemailViewHolder of the row.
     * @param position Position within the overall list.
     */
    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            return;
        }
        VoicemailViewHolder voicemailHolder = (VoicemailViewHolder) holder;
        // Holding the item at the clicked position
        final Voicemail mMessage = (Voicemail) getItem(position);
        // Each icon is tagged with its position and gets its own ContactActionListener: expand
        // uses type 0, volume and save share type 1, delete uses 2 and more uses 3.
        voicemailHolder.expandIcon.setTag(position);

        voicemailHolder.expandIcon.setOnClickListener(new ContactActionListener(this, mMessage, 0));
        voicemailHolder.volumeIcon.setTag(position);
        voicemailHolder.volumeIcon.setOnClickListener(new ContactActionListener(this, mMessage, 1));
        voicemailHolder.deleteIcon.setTag(position);
        voicemailHolder.deleteIcon.setOnClickListener(new ContactActionListener(this, mMessage, 2));
        voicemailHolder.saveIcon.setTag(position);
        voicemailHolder.saveIcon.setOnClickListener(new ContactActionListener(this, mMessage, 1));
        voicemailHolder.moreIcon.setTag(position);
        voicemailHolder.moreIcon.setOnClickListener(new ContactActionListener(this, mMessage, 3));
        if (mMessage.notes.equals("trash")) {
            voicemailHolder.moreIcon.setVisibility(View.GONE);
        }
        voicemailHolder.itemView.setOnClickListener(new VoicemailItemClickListener(MessageListAdapter.this, position, voicemailHolder));
        // Visibility is set in both directions because recycled rows may carry a previous row's
        // state; the volume icon shows for voicemail types 0 and 2.
        if (VoicemailFragment.voicemailType == 0 || VoicemailFragment.voicemailType == 2) {
            voicemailHolder.volumeIcon.setVisibility(View.VISIBLE);
        } else {
            voicemailHolder.volumeIcon.setVisibility(View.GONE);
        }
        if (VoicemailFragment.voicemailType != 2) {
            voicemailHolder.moreIcon.setVisibility(View.VISIBLE);
        } else {
            voicemailHolder.moreIcon.setVisibility(View.GONE);
        }
        voicemailHolder.deleteIcon.setVisibility(hideMenu ? View.GONE : View.VISIBLE);
        // Bind the voicemail item to the row
        VoicemailItemBinding binding = (VoicemailItemBinding) voicemailHolder.binding;
        binding.item = (Voicemail) getItem(position);
        synchronized (binding) {
            // Setting the dirty bit before requesting a rebind makes the binding re-read item, and
            // executePendingBindings then applies it before the row is drawn.
            binding.mDirtyFlags |= 1L;
        }
        binding.notifyChange();
        binding.requestRebind();
        voicemailHolder.binding.executePendingBindings();
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Empty rows inflate the plain empty-list layout; every other row inflates the voicemail
        // item binding.
        if (viewType == EMPTY_VIEW) {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.empty_list, parent, false);
            return new EmptyViewHolder(v);
        }
        ContactItemBase binding = (ContactItemBase) DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.item_voicemail, parent, false);
        return new VoicemailViewHolder(binding);
    }
}
