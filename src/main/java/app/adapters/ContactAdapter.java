/*
 * Shows contacts in a RecyclerView through ListAdapter, ordered by one of several sort modes and
 * grouped into letter sections that back the SectionIndexer. The constructor and setData2 store
 * the list, order it by sortMode and then call rebuildSections. rebuildSections maps each first
 * letter to the first non-starred position that has it, swaps in rebuilt copies whose
 * sectionHeader flag must change, refreshes sectionLabels and submits the list. onBindViewHolder
 * reads sectionIndexMap and sortMode to decide whether a row is highlighted as the start of its
 * section. It also loads an avatar image or falls back to initials, and binds the search text of
 * the filter that getFilter creates lazily.
 */
package app.adapters;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.ListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import app.activity.listeners.CallManager;
import app.calllog.DialerRunnable;
import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.ServerContact;
import app.chat.tasks.ClickDispatchListener;
import app.contacts.details.ChatRowBinding;
import app.contacts.details.ContactRowBinding;
import app.logging.AppUtils;
import app.queue.ItemDiffCallback;

import com.lanralin.snapmobileandroid.objects.CallUpdateListener;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * RecyclerView adapter for contact lists that groups contacts into alphabetical sections,
 * supports several sort modes, filtering/search and a SectionIndexer for fast scrolling.
 * Loads avatar images when available and shows initials otherwise.
 */
public final class ContactAdapter extends ListAdapter implements SectionIndexer, Filterable {

    /**
     * Shared diff callback passed to ListAdapter in the constructor; every submitList in
     * rebuildSections is diffed with it.
     */
    public static final ItemDiffCallback DIFF_CALLBACK = new ItemDiffCallback(5);

    /**
     * Backing list that rebuildSections submits; setData2 replaces it with the caller's list, or
     * with a new ArrayList in sort mode 0.
     */
    public List items;
    /**
     * Handed to each row's binding through bindUnread on every bind.
     */
    public final boolean showHighlight;
    /**
     * Null until getFilter first runs; its lastQuery is the search text bound to rows, and the
     * empty string is bound while it is null.
     */
    public ContactFilter2 filter;
    /**
     * Upper-case initial mapped to the position of the first non-starred contact with that
     * initial; insertion order follows list order, so sectionLabels is sorted separately.
     */
    public LinkedHashMap sectionIndexMap;
    /**
     * Sorted keys of sectionIndexMap; getSections returns it and getPositionForSection indexes
     * into it.
     */
    public String[] sectionLabels;
    /**
     * Set to the same list object as items, so sorting it in setData2 modes 1 to 3 reorders items
     * as well.
     */
    public List visibleItems;
    public CallUpdateListener sortSettings;
    /**
     * Defaults to 2; it picks the comparator in setData2, the initial used in rebuildSections (3
     * means last-name initial) and the highlight rule in onBindViewHolder.
     */
    public int sortMode;
    /**
     * Sort direction for modes 1 to 3; in mode 0 it instead decides which sortOrder group comes
     * first.
     */
    public boolean ascending;
    /**
     * Passed to submitList, and ListAdapter runs it once the submitted list is committed.
     */
    public final Runnable selectionCallback;

    /**
     * Replaces the entry at position with a new copy of contact whose sectionHeader is the given
     * value. A ServerContact is copied through its copy constructor, and a ContactCard field by
     * field. A contact of any other type is left in place and its flag is not changed.
     */
    public void updateContact(int position, Contact contact, boolean sectionHeader, Context context) {
        Contact newContact = null;

        if (contact instanceof ServerContact) {
            newContact = new ServerContact(contact, context);
        }

        if (contact instanceof ContactCard) {
            // The copy starts with empty website and email lists and an empty photo, then takes
            // the names and phone numbers from the source.
            ContactCard card = new ContactCard(0);
            newContact = card;
            card.websites2 = new ArrayList();
            card.emails2 = new ArrayList();
            card.photo = "";
            card.firstName2 = contact.getFirstName();
            card.lastName2 = contact.getLastName();
            card.workNumber2 = contact.getWorkNumber();
            card.cellNumber2 = contact.getCellNumber();
            card.homeNumber2 = contact.getHomeNumber();
            // Emails of the copy are built only from the source's primary email through
            // parseEmails.
            newContact.parseEmails(contact.getPrimaryEmail());

            if (contact instanceof ContactCard) {
                ContactCard sourceCard = (ContactCard) contact;
                // Photo and extension come from the source card; website entries are appended one
                // by one to the copy's own list.
                card.photo = sourceCard.photo;
                newContact.extension = contact.getExtension();
                String websitesStr = new String("");

                if (sourceCard.websites2 != null || sourceCard.websites2 != null) {
                    for (String web : (ArrayList<String>) sourceCard.websites2) {
                        ((ArrayList<String>) card.websites2).add(web);
                    }
                }

                if (!websitesStr.isEmpty()) {
                    new ArrayList(Arrays.asList(websitesStr.split(" ")));
                }

                // Company, title and both addresses are copied unless they equal the empty string,
                // so a null value is copied as well.
                String company = sourceCard.getCompany();
                if (!"".equals(company)) {
                    card.company = company;
                }

                String companyTitle = sourceCard.getCompanyTitle();
                if (!"".equals(companyTitle)) {
                    card.companyTitle = companyTitle;
                }

                String workAddress = sourceCard.getWorkAddress();
                if (!"".equals(workAddress)) {
                    card.workAddress = workAddress;
                }

                String homeAddress = sourceCard.getHomeAddress();
                if (!"".equals(homeAddress)) {
                    card.homeAddress = homeAddress;
                }
            }

            // The nickname carries over only when it is non-null and non-empty.
            String nickname = contact.nickname;
            if (nickname != null && !nickname.isEmpty()) {
                newContact.nickname = nickname;
            }

            // The source's starred flag becomes the copy's favorite flag.
            card.favorite = contact.starred;
        }

        // Only a rebuilt copy is stored; the contact that was passed in is never modified.
        if (newContact != null) {
            newContact.sectionHeader = sectionHeader;
            this.items.set(position, newContact);
        }
    }

    /**
     * Constructor for initializing the ContactAdapter with a list of items.
     * Sets up the adapter with the provided contact list and maps sections based on the contact's last name initial.
     *
     * @param contactList The list of contacts
     */
    public ContactAdapter(ArrayList contactList, CallUpdateListener callUpdateListener, boolean update,
            DialerRunnable onComplete) {
        // Nothing is shown until rebuildSections calls submitList at the end of the constructor.
        super(DIFF_CALLBACK);
        this.sectionIndexMap = new LinkedHashMap();
        this.ascending = true;
        this.sortMode = 2;
        this.items = contactList;
        this.visibleItems = contactList;
        this.sortSettings = callUpdateListener;
        this.showHighlight = update;
        this.selectionCallback = onComplete;

        // This last-name section map is provisional, because rebuildSections at the end replaces
        // sectionIndexMap and sectionLabels using the sortMode rule.
        this.sectionIndexMap = new LinkedHashMap();
        if (contactList.size() > 0) {
            for (int i = 0; i < contactList.size(); i++) {
                if (contactList.get(i) != null) {
                    String lastName = ((Contact) contactList.get(i)).getLastName();
                    if (lastName != null && lastName.length() > 0) {
                        // Get the initial of the last name
                        String firstCharacter = lastName.substring(0, 1).toUpperCase(Locale.getDefault());
                        // Only the first index of each letter is kept; for example, Adams at 0 and
                        // Allen at 3 map A to 0.
                        if (!sectionIndexMap.containsKey(firstCharacter)) {
                            sectionIndexMap.put(firstCharacter, i);
                        }
                    }
                }
            }
        }

        // Create an array of section labels from the keys of sectionIndexMap
        Set<String> sectionSet = sectionIndexMap.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionSet);
        Collections.sort(sectionList);
        this.sectionLabels = new String[sectionList.size()];
        sectionList.toArray(this.sectionLabels);
        // The constructor receives no Context, so the app-wide one from CallManager is used here;
        // this call also submits the list.
        rebuildSections(CallManager.getContext());
    }

    /**
     * Returns the search filter, creating it on first use.
     */
    @Override
    public Filter getFilter() {
        // Created on first use and reused afterwards, so lastQuery persists across binds.
        if (this.filter == null) {
            this.filter = new ContactFilter2(this);
        }
        return this.filter;
    }

    // RecyclerView
    @Override
    public final void onBindViewHolder(ViewHolder holder, int position) {
        ContactViewHolder contactVh = (ContactViewHolder) holder;
        Contact contact = (Contact) getItem(position);
        Context context = contactVh.photoView.getContext();
        ChatRowBinding binding = contactVh.binding;

        // No filter yet means no search has run, so an empty query is bound.
        String searchQuery = (filter != null) ? filter.lastQuery : "";
        binding.bindSearchQuery(searchQuery);
        binding.bindUnread(showHighlight);
        binding.bindStatus(position);
        ((ContactRowBinding) binding).setContext(context);

        // getAvatarUrl must return a non-null value; the empty string means the contact has no
        // avatar.
        boolean hasAvatarUrl = !contact.getAvatarUrl().equals("");

        // The avatar is used only when a URL exists and AppUtils.isGravitarEnabled returns true
        // for this context.
        boolean useAvatar = hasAvatarUrl && AppUtils.isGravitarEnabled(context);

        if (useAvatar) {
            // Show initials and load the avatar image
            String initials = contact.getInitials(context);
            // Initials are set first and also handed to the AvatarLoadCallback stored as the
            // request's errorImage.
            contactVh.nameView.setText(initials);

            ImageLoadRequest request = new ImageLoadRequest(context);
            request.path = contact.getAvatarUrl();
            request.height = 2131099805;
            request.errorImage = new AvatarLoadCallback(this, contactVh, initials, 1);
            request.target = contactVh.photoView;

            AppUtils.loadImage(request);
        } else {
            // No avatar: show the placeholder and the initials
            contactVh.photoView.setImageResource(2131099805);

            // The initials view is made visible only on this path; the avatar path leaves its
            // visibility as it was.
            contactVh.nameView.setVisibility(View.VISIBLE);

            contactVh.nameView.setText(
                    (position >= 0 && position < getItemCount()
                            ? (Contact) getItem(position)
                            : null).getInitials(context)
            );

        }

        // A row is highlighted when its position is the first one recorded for its letter, it is
        // not starred, and sortMode is 2, 3 or -1. Modes 2 and -1 look up getInitial, and every
        // other mode looks up the last-name initial. A letter missing from the map makes the
        // unboxing throw, and the catch only logs. For example, in mode 2 with Bo at 0 and Bea at
        // 1, B maps to 0, so only row 0 is highlighted.
        try {
            int sortType = this.sortMode;
            int sectionPosition = ((sortType == 2 || sortType == -1)) ?
                    ((Integer) this.sectionIndexMap.get(contact.getInitial(context))).intValue() :
                    ((Integer) this.sectionIndexMap.get(contact.getLastNameInitial())).intValue();
            ((ContactRowBinding) binding).setHighlighted(sectionPosition == position && !contact.starred && ((this.sortMode == 2 || this.sortMode == 3) || this.sortMode == -1));
        } catch (Exception e) {
            AppUtils.logDebugDetail("ContactAdapter", "No sorting letter");
        }
        ((ContactRowBinding) binding).setSortMode(this.sortMode);
        // A new listener is set on every bind so the click carries the contact bound to this
        // holder now.
        contactVh.itemView.setOnClickListener(new ClickDispatchListener(this, contactVh, contact, 4));
        binding.bindContact(contact);
        // Evaluates the pending bindings immediately, so the row shows the new contact on this
        // pass rather than on a later frame.
        binding.executePendingBindings();
    }

    @Override
    public final ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        // The row is inflated without attaching it to the parent; RecyclerView attaches holders
        // itself.
        return new ContactViewHolder((ChatRowBinding) DataBindingUtil.inflate(LayoutInflater.from(recyclerView.getContext()), 2131558588, recyclerView, false));
    }

    /**
     * Stores the passed list as both items and visibleItems and orders it by sortMode. It can then
     * apply one more comparator, and finally rebuilds sections and submits. Modes 1, 2 and 3 sort
     * the passed list in place with comparators 4, 1 and 2 in the current direction. Any other
     * non-zero mode keeps the given order.
     */
    public void setData2(ArrayList arrayList, boolean z, Context context) {
        AppUtils.logDebugDetail("ContactAdapter", "setData() called, size before sorting is " + arrayList.size());
        this.items = arrayList;
        this.visibleItems = arrayList;
        int i = this.sortMode;
        if (i != 0) {
            if (i == 1) {
                this.visibleItems.sort(new ContactComparator(4, this.ascending));
            } else if (i == 2) {
                this.visibleItems.sort(new ContactComparator(1, this.ascending));
            } else if (i == 3) {
                this.visibleItems.sort(new ContactComparator(2, this.ascending));
            }
        } else {
            // Mode 0 splits contacts by sortOrder: 1 and -1 go to one group, 0 and 2 to the other,
            // and any other value is dropped from items. Each group is sorted with comparator 1
            // ascending. For example, sortOrders 1, 0, 5 and 2 give groups (1) and (0, 2); with
            // ascending set, items holds the 0/2 group and then the 1 group, and the 5 contact is
            // gone from items but not from visibleItems.
            this.items = new ArrayList<>();
            ArrayList arrayList2 = new ArrayList();
            ArrayList arrayList3 = new ArrayList();
            Iterator<Contact> it2 = arrayList.iterator();
            while (it2.hasNext()) {
                Contact next = it2.next();
                int sortOrder = next.sortOrder;
                if (sortOrder != 1 && sortOrder != -1) {
                    if (sortOrder == 0 || sortOrder == 2) {
                        arrayList3.add(next);
                    }
                } else {
                    arrayList2.add(next);
                }
            }
            arrayList3.sort(new ContactComparator(1, true));
            arrayList2.sort(new ContactComparator(1, true));
            if (this.ascending) {
                this.items.addAll(arrayList3);
                this.items.addAll(arrayList2);
            } else {
                this.items.addAll(arrayList2);
                this.items.addAll(arrayList3);
            }
        }
        // When the boolean argument is true, comparator 6 reorders items last; List.sort is
        // stable, so the mode order survives among ties.
        if (z) {
            this.items.sort(new ContactComparator(6, true));
        }
        // This logs the size of the passed list, which in mode 0 can be larger than items.
        AppUtils.logDebugDetail("ContactAdapter", "setData() called, size after sorting is " + arrayList.size());
        rebuildSections(context);
    }

    // SectionIndexer
    @Override
    public int getPositionForSection(int section) {
        // The section index must be within sectionLabels; every label has a map entry because both
        // come from the same rebuild.
        String sectionLabel = sectionLabels[section];
        return ((Integer) sectionIndexMap.get(sectionLabel)).intValue();
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sectionLabels;
    }

    /**
     * Recomputes sectionIndexMap from items under the current sortMode. It flags the first
     * non-starred contact of each letter as a section header and clears the flag on later ones of
     * that letter, for the types updateContact can copy.
     */
    public void rebuildSections(Context context) {
        // A fresh map is built each time; if items is null, the old sectionLabels stay and nothing
        // is submitted.
        this.sectionIndexMap = new LinkedHashMap<>();
        if (this.items == null) {
            return;
        }
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i) == null) {
                // A null entry is skipped; it gets no section and the scan goes on.
                continue;
            }
            int i2 = this.sortMode;
            // Mode 3 groups by last-name initial, every other mode by getInitial.
            String initial = i2 == 3 ? ((Contact) this.items.get(i)).getLastNameInitial() : ((Contact) this.items.get(i)).getInitial(context);
            // Starred contacts and empty initials get no section, and their sectionHeader flag is
            // left as it is.
            if (initial.length() > 0 && i < this.items.size() && !((Contact) this.items.get(i)).starred) {
                // Only the first character, upper-cased in the default locale, is the key, so
                // "ana" and "Ann" share section A.
                String upperCase = initial.substring(0, 1).toUpperCase(Locale.getDefault());
                if (!this.sectionIndexMap.containsKey(upperCase)) {
                    this.sectionIndexMap.put(upperCase, Integer.valueOf(i));
                    // The first contact of a letter is rebuilt as a header only if not already
                    // flagged, and later flagged contacts are rebuilt without the flag. For
                    // example, with Al unflagged and Amy flagged, Al becomes a header copy and Amy
                    // a plain copy.
                    if (!((Contact) this.items.get(i)).sectionHeader) {
                        updateContact(i, (Contact) this.items.get(i), true, context);
                    }
                } else if (((Contact) this.items.get(i)).sectionHeader) {
                    updateContact(i, (Contact) this.items.get(i), false, context);
                }
            }
        }
        // The sorted copy gives alphabetical labels regardless of the map's list-order keys.
        HashSet hashSet = new HashSet();
        hashSet.addAll(this.sectionIndexMap.keySet());
        ArrayList arrayList2 = new ArrayList(hashSet);
        Collections.sort(arrayList2);
        this.sectionLabels = new String[arrayList2.size()];
        arrayList2.toArray(this.sectionLabels);
        // From here on the adapter shows items, and selectionCallback runs after the commit.
        submitList(this.items, this.selectionCallback);
    }
}
