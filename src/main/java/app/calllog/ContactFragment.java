/*
 * Runs the contact list screen, which shows one category of contacts at a time: all, server,
 * personal ("My Contacts"), shared or phone. In CC+ mode there are only three categories: all,
 * phone and my contacts. View-model observers fill the backing lists, and each category switch or
 * update copies one of them into the adapter through postContactList. Static fields are shared by
 * every instance: contactType, loadState, listEnabled, instance, scrollPositions and
 * visibleToUser. onCreate sets up the view model, the adapter and the observers, and onCreateView
 * binds the views. onResume and setUserVisibleHint start the first load while loadState is EMPTY,
 * and onUpdateFinished publishes the server results and sets loadState to LOADED.
 */
package app.calllog;

import app.crypto.keys.StringBuilders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.MenuHost;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import navigation.Screen;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;
import com.lanralin.snapmobileandroid.objects.CallUpdateListener;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.objects.ViewModelFactory;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;

import app.adapters.ContactAdapter;
import app.adapters.ContactViewHolder;
import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.contactcenter.QueueMenuProvider;
import app.contacts.details.ChatRowBinding;
import app.domain.DomainManager;
import app.logging.AppUtils;
import app.ui.SelectionDispatcher;
import app.viewmodel.ContactListViewModel;
import app.viewmodel.DialogStateViewModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.core.content.ContextCompat;
import app.decor.ScrollListener;
import app.util.CallIdMapper;
import events.CallEventType;
import com.google.android.material.transition.MaterialSharedAxis;

import org.linphone.LinphoneActivity;

public class ContactFragment extends Fragment implements AdapterView.OnItemClickListener, CallUpdateListener {
    /**
     * Static, so it outlives any single fragment. It is set false only by the phone branches of
     * setContactType and is true for every other category. It decides whether pull-to-refresh is
     * enabled, whether the add button shows, and which hint onCreateView picks. updateEmptyState's
     * non-CC+ phone case requires it to be false before it shows the list. onDestroy sets it back
     * to true.
     */
    public static boolean listEnabled = true;
    /**
     * Holds the selected category, and its meaning depends on ccPlusEnabled. Without CC+ it is 0
     * all, 1 personal, 2 server, 3 shared, 4 phone; with CC+ it is 0 all, 1 phone, 2 my contacts.
     * It is also the key into scrollPositions and the index pushed into the spinner. onCreate
     * resets it to TYPE_ALL.
     */
    public static int contactType;
    public SharedPreferences prefs;
    public SwipeRefreshLayout swipeRefresh;
    public SwipeRefreshLayout swipeRefreshEmpty;
    public CustomSpinner contactTypeSpinner;
    public TextView titleText;
    public Button actionButton;
    public ContactAdapter adapter;
    /**
     * Cleared in onUpdateFinished. While it is true, updateEmptyState's empty branch hides the
     * other views but does not reveal the empty view.
     */
    public static boolean refreshing;
    /**
     * Combined list for non-CC+ mode. onUpdateFinished points it at the view model's
     * sharedContacts value itself, not at a copy, so every caller copies it before posting it to
     * the adapter.
     */
    public ArrayList allContacts = new ArrayList();
    public ArrayList phoneContacts = new ArrayList();
    public ArrayList serverContacts = new ArrayList();
    public ArrayList personalContacts = new ArrayList();
    public ArrayList sharedContacts = new ArrayList();
    /**
     * CC+ counterpart of allContacts. onUpdateFinished points it at the view model's
     * mergedContacts value.
     */
    public ArrayList allContactsCompact = new ArrayList();
    /**
     * Maps a contactType to the adapter position to scroll back to. restoreScrollPosition unboxes
     * the stored value as an int and falls back to 0 when the key is missing.
     */
    public static Map scrollPositions = new HashMap();
    public ViewModelFactory viewModelFactory;
    public ContactListViewModel viewModel;
    public MenuItem addMenuItem;
    /**
     * Set true in onResume and in setUserVisibleHint(true). Set false in onPause and in
     * setUserVisibleHint(false).
     */
    public static boolean visibleToUser = false;
    /**
     * Static handle to the latest fragment, reassigned in onCreate, onCreateView, onResume and
     * setUserVisibleHint. onUpdateFinished takes the context for the next page fetch from it
     * rather than from this.
     */
    public static ContactFragment instance = null;
    public MenuItem filterMenuItem;
    private static final int LOADED = 3;
    private static final int LOADING = 2;
    private static final int EMPTY = 1;
    /**
     * Lifecycle of the list: EMPTY before any load, LOADING once onFragmentVisible or
     * reloadSortedContacts starts fetching, LOADED after onUpdateFinished. It is static, so
     * onDestroy resets it to EMPTY and the next instance starts loading again.
     */
    public static int loadState = EMPTY;
    public String screenName = "";

    /**
     * One-shot guard for retrievePhoneContacts. It is set before the task is queued, so repeated
     * calls do not queue duplicate loads, and nothing in this class clears it.
     */
    public boolean personalContactsRetrieved = false;
    /**
     * onResume and setUserVisibleHint call notifyAll on this monitor, which wakes any thread
     * waiting on it once the fragment becomes visible.
     */
    public final Object lock = new Object();
    public QueueMenuProvider menuProvider;
    /**
     * The first four flags are each flipped by their own filter menu item. They choose the check
     * icon and, when they drive a sort, the adapter's ascending order.
     */
    public boolean filterEnabledFirst = true;
    public boolean filterEnabledSecond = true;
    public boolean filterEnabledThird = true;
    public boolean filterEnabledFourth = true;
    public boolean filterEnabledFifth = true;
    public RecyclerView recyclerView;
    public View emptyView;
    public View progressView;
    // In CC+ mode the contact types are 0 all, 1 phone and 2 my contacts
    private static final int TYPE_ALL = 0;
    /**
     * Non-CC+ category codes. TYPE_SERVER has the same value as LOADING (2) and TYPE_PERSONAL the
     * same as EMPTY (1), so comparisons between categories and load states are really comparisons
     * of numbers.
     */
    private static final int TYPE_SERVER = LOADING;
    private static final int TYPE_PERSONAL = EMPTY;
    private static final int TYPE_SHARED = 3;
    private static final int TYPE_PHONE = 4;
    /**
     * Mode-1 DialerRunnable handed to the adapter as its callback in onCreate.
     */
    public final DialerRunnable adapterCallback = new DialerRunnable(this, 1);
    /**
     * Installed on the spinner by setupContactSpinner each time the screen is set up.
     */
    public final SelectionDispatcher spinnerListener = new SelectionDispatcher(3, this);
    public FloatingActionButton fab;

    // Rebinds the row at the given adapter position to the given contact
    public static void updateRowContact(ContactFragment fragment, int position, ServerContact contact) {
        // Only rows currently laid out have a view holder. For an off-screen position
        // findViewHolderForAdapterPosition returns null and the call does nothing.
        // executePendingBindings applies the new contact at once instead of on the next frame.
        RecyclerView recyclerView = fragment.recyclerView;
        if (recyclerView != null) {
            ContactViewHolder holder = (ContactViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                ChatRowBinding binding = holder.binding;
                binding.bindContact(contact);
                binding.executePendingBindings();
            }
        }
    }

    // Handles contact list updates when contacts change externally
    public final void onContactsUpdatedExternally(int updatedType) {
        // Updates for a category other than the one on screen are ignored. Each list is copied
        // because postContactList runs the adapter update later on the view's queue, and the
        // backing list could change before then.
        if (adapter != null && updatedType == contactType) {
            AppUtils.logDebugDetail("ContactFragment", "contactsUpdatedExternally, type: " + updatedType);

            ArrayList contactsToPost;
            // The CC+ codes differ: 0 posts the compact merged list, 2 posts personal contacts,
            // and any other value, in practice 1, posts phone contacts.
            if (UserSession.instance.ccPlusEnabled) {
                switch (updatedType) {
                    case TYPE_ALL:
                        contactsToPost = new ArrayList<>(allContactsCompact);
                        break;
                    case 2:
                        contactsToPost = new ArrayList<>(personalContacts);
                        break;
                    default:
                        contactsToPost = new ArrayList<>(phoneContacts);
                        break;
                }
            } else {
                switch (updatedType) {
                    case TYPE_ALL:
                        contactsToPost = new ArrayList<>(allContacts);
                        break;
                    case TYPE_SERVER:
                        contactsToPost = new ArrayList<>(serverContacts);
                        break;
                    case TYPE_PERSONAL:
                        contactsToPost = new ArrayList<>(personalContacts);
                        break;
                    case TYPE_SHARED:
                        contactsToPost = new ArrayList<>(sharedContacts);
                        break;
                    case TYPE_PHONE:
                        contactsToPost = new ArrayList<>(phoneContacts);
                        break;
                    default:
                        contactsToPost = new ArrayList<>(allContacts);
                        break;
                }
            }

            // The calling option is off for codes 4 and 1. In CC+ mode code 1 means phone, so
            // phone contacts get no calling option there either, while CC+ code 2 (my contacts)
            // keeps it. For example, non-CC+ type 3 posts a copy of sharedContacts with the option
            // on.
            postContactList(contactsToPost, updatedType != TYPE_PHONE && updatedType != TYPE_PERSONAL);
        }
    }

    /**
     * Runs from onResume or setUserVisibleHint when loadState is EMPTY. It first records the
     * READ_CONTACTS grant in prefs and, without it, drops phone contacts. It then refreshes the
     * spinner. On a first load it also loads phone contacts and queues the mode-2 DialerRunnable
     * on the shared executor.
     */
    public final void onFragmentVisible() {
        AppUtils.logDebugDetail("ContactFragment", "fragmentVisible.");

        // Every later step needs an activity for permission checks, prefs and the spinner cast.
        if (getActivity() == null) return;

        if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            prefs.edit().putBoolean("Phone Contacts Permission", true).apply();
        } else {
            prefs.edit().putBoolean("Phone Contacts Permission", false).apply();
            removePhoneContacts();
        }

        setupContactSpinner();

        if (loadState == EMPTY) {
            if (loadState != LOADING) {
                // Switching to LOADING before any work starts makes updateEmptyState swap in the
                // progress or list view straight away.
                loadState = LOADING;
                updateEmptyState();
            }

            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                retrievePhoneContacts();
            }

            LinphoneActivity.executor.submit(new DialerRunnable(this, 2));
        }


        // Re-selects the spinner entry so it matches contactType after the setup above.
        if (viewModel != null && contactTypeSpinner != null) {
            contactTypeSpinner.setSelection(contactType);
            AppUtils.logDebugDetail("ContactFragment selection", String.valueOf(contactType));
        }

        // Scroll position is restored per category, so the list returns to where it was for the
        // current type.
        restoreScrollPosition();
    }

    /**
     * Builds a new list by concatenating the backing lists of the current category. In non-CC+
     * "all" the order is server, personal, shared, phone, with no de-duplication. An unknown
     * contactType gives an empty list. The filter menu handlers post the result after changing the
     * adapter's sort settings.
     */
    public final ArrayList getFilteredContacts() {
        ArrayList filteredList = new ArrayList<>();

        if (UserSession.instance.ccPlusEnabled) {
            if (contactType == TYPE_ALL) {
                filteredList.addAll(phoneContacts);
                filteredList.addAll(personalContacts);
            } else if (contactType == 1) {
                filteredList.addAll(phoneContacts);
            } else if (contactType == 2) {
                filteredList.addAll(personalContacts);
            }
        } else { //combine 4 lists into one
            if (contactType == TYPE_ALL) {
                filteredList.addAll(serverContacts);
                filteredList.addAll(personalContacts);
                filteredList.addAll(sharedContacts);
                filteredList.addAll(phoneContacts);
            } else if (contactType == TYPE_SERVER) {
                filteredList.addAll(serverContacts);
            } else if (contactType == TYPE_PERSONAL) {
                filteredList.addAll(personalContacts);
            } else if (contactType == TYPE_SHARED) {
                filteredList.addAll(sharedContacts);
            } else if (contactType == TYPE_PHONE) {
                filteredList.addAll(phoneContacts);
            }
        }

        return filteredList;
    }

    /**
     * Called when server contacts have been retrieved. Clears the refresh indicators, sorts and posts all contact lists,
     * fetches the next page while the last one came back full, and updates the loading state and empty view.
     *
     * @param loadComplete not used
     */
    public final void onUpdateFinished(boolean loadComplete) {
        final String from = "ServerContact";
        AppUtils.logDebugDetail("ContactFragment", "[SMA-1011] onUpdate! From: " + from);

        //housekeeping
        refreshing = false;
        // Both refresh layouts are stopped, since a refresh may have started from either the list
        // or the empty view.
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setRefreshing(false);
        }
        if (this.swipeRefreshEmpty != null) {
            this.swipeRefreshEmpty.setRefreshing(false);
        }

        //Sort and post all contact lists and update the list adapter
        if (viewModel != null) {
            // Snapshot latest data from ServerContact
            ArrayList<Contact> phoneCopy = new ArrayList<>(ServerContact.regularContacts);
            ArrayList<Contact> sharedCopy = new ArrayList<>(ServerContact.sharedContacts);
            ArrayList<Contact> otherCopy = new ArrayList<>(ServerContact.otherContacts);

            // Update individual live data objects
            ContactListViewModel.sortContacts(phoneCopy);
            viewModel.phoneContacts.setValue(phoneCopy);
            ContactListViewModel.sortContacts(sharedCopy);
            viewModel.serverContacts.setValue(sharedCopy);
            ContactListViewModel.sortContacts(otherCopy);
            viewModel.savedContacts.setValue(otherCopy);

            if (UserSession.instance.ccPlusEnabled) {
                // CC+ merged list: the current contactData value, which may be null and is then
                // skipped, plus the other contacts, sorted together.
                List<Contact> all = (List<Contact>) viewModel.contactData.getValue();
                ArrayList<Contact> mergedCompact = new ArrayList<>();

                if (UserSession.instance.ccPlusEnabled) {
                    // CC+ view: merged list holds the contact data plus the other contacts
                    if (all != null) mergedCompact.addAll(all);
                    mergedCompact.addAll(otherCopy);
                    ContactListViewModel.sortContacts(mergedCompact);
                }

                viewModel.mergedContacts.setValue(mergedCompact);
            } else {
                // Non-CC+ mode: merge all lists
                List<Contact> phone = (List<Contact>) viewModel.contactData.getValue();
                // Non-CC+ combined list: mergeContacts gets the contactData value and the three
                // sorted copies. The result is published through the view model's sharedContacts.
                viewModel.sharedContacts.setValue(ContactListViewModel.mergeContacts(phone, phoneCopy, otherCopy, sharedCopy));
            }
            //update quick references to list
            if (UserSession.instance.ccPlusEnabled) {
                // These fields now alias the LiveData values, which is why later posts copy them
                // first.
                allContactsCompact = (ArrayList) viewModel.mergedContacts.getValue();
            } else {
                allContacts = (ArrayList) viewModel.sharedContacts.getValue();
            }
        }

        //keep retrieving pages while the last page came back full
        if (ServerContact.pageCount != 0 && ServerContact.regularContacts.size() / ServerContact.pageCount == 100) {
            ServerContact.getInstance().fetchServerContacts(instance.getContext(), DomainManager.getInstance().residential);
        }

        //update the visible call history rows
        if (CallHistoryFragment.visibleInstance != null) {
            CallHistoryFragment.visibleInstance.updateVisibleItems();
        }

        // Update empty state
        if (loadState != LOADED) {
            loadState = LOADED;
            updateEmptyState();
        }
        // When CallHistoryFragment.skipNotification is set and the SMS tab exists, the tab layout
        // jumps to that tab after contacts load.
        if (TabFragment.tabLayout != null && CallHistoryFragment.skipNotification && TabFragment.tabLayout.getTabAt(TabFragment.smsTab) != null) {
            TabFragment.tabLayout.getTabAt(TabFragment.smsTab).select();
        }

        // Saving is best effort: any exception is printed and the update still counts as finished.
        try {
            if(getContext() != null) {
                AppPrefsUtils.saveContacts(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the list as loading and asks ServerContact for a fresh fetch. It then gathers the
     * static source lists for the current category into a local list, following the same CC+ and
     * non-CC+ layout as getFilteredContacts, and sorts that list with ContactComparator(6, true).
     */
    public final void reloadSortedContacts() {
        if (loadState != LOADING) {
            loadState = LOADING;
            updateEmptyState();
        }

        ServerContact.getInstance().fetchServerContacts(this.getContext(), DomainManager.getInstance().residential);

        final ArrayList sortedSource = new ArrayList();

        if (UserSession.instance.ccPlusEnabled) {
            if (contactType == TYPE_ALL) {
                sortedSource.addAll(ContactCard.allContacts);
                sortedSource.addAll(ServerContact.otherContacts);
            } else if (contactType == 1) {
                if (ContactCard.allContacts != null) {
                    sortedSource.addAll(ContactCard.allContacts);
                }
            } else if (contactType == 2) {
                sortedSource.addAll(ServerContact.otherContacts);
            }
        } else { //combine 4 lists into one
            if (contactType == TYPE_ALL) {
                sortedSource.addAll(ServerContact.regularContacts);
                sortedSource.addAll(ServerContact.otherContacts);
                sortedSource.addAll(ServerContact.sharedContacts);
                if (ContactCard.allContacts != null) {
                    sortedSource.addAll(ContactCard.allContacts);
                }
            } else if (contactType == TYPE_SERVER) {
                sortedSource.addAll(ServerContact.regularContacts);
            } else if (contactType == TYPE_PERSONAL) {
                sortedSource.addAll(ServerContact.otherContacts);
            } else if (contactType == TYPE_SHARED) {
                sortedSource.addAll(ServerContact.sharedContacts);
            } else if (contactType == TYPE_PHONE) {
                if (ContactCard.allContacts != null) {
                    sortedSource.addAll(ContactCard.allContacts);
                }
            }
        }
        sortedSource.sort(new ContactComparator(6, true));
    }

    /**
     * Does nothing until all three of recyclerView, progressView and emptyView exist.
     * CallEventType.ordinal maps loadState to a state: 0 or 1 hides the list and the progress view
     * and shows the empty view unless a refresh is running. State 2 shows the list when the
     * current category's backing list has items and the loading view otherwise. Any other state
     * leaves the views unchanged.
     */
    public final void updateEmptyState() {
        if ((recyclerView != null) && (progressView != null) && (emptyView != null)) {
            final int state = CallEventType.ordinal(loadState);
            if ((state == 0) || (state == 1)) {
                swipeRefresh.setVisibility(View.GONE);
                swipeRefreshEmpty.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                if (!refreshing) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else if (state == 2) {
                if (!UserSession.instance.ccPlusEnabled) {
                    switch (contactType) {
                        case TYPE_ALL:
                            if (listEnabled && allContacts.size() > 0) {
                                showListView();
                            } else {
                                showLoadingView();
                            }
                            break;
                        case TYPE_SERVER:
                            if (listEnabled && serverContacts.size() > 0) {
                                showListView();
                            } else {
                                showLoadingView();
                            }
                            break;
                        case TYPE_PERSONAL:
                            if (listEnabled && personalContacts.size() > 0) {
                                showListView();
                            } else {
                                showLoadingView();
                            }
                            break;
                        case TYPE_SHARED:
                            if (listEnabled && sharedContacts.size() > 0) {
                                showListView();
                            } else {
                                showLoadingView();
                            }
                            break;
                        case TYPE_PHONE:
                            // Phone contacts count as listable only while listEnabled is false,
                            // the value setContactType gives the phone category.
                            if (!listEnabled && phoneContacts.size() > 0) {
                                showListView();
                            } else {
                                showLoadingView();
                            }
                            break;
                        default:
                            showLoadingView();
                            break;
                    }
                } else {
                    switch (contactType) {
                        case TYPE_ALL:
                            if (listEnabled && allContactsCompact.size() > 0) {
                                showListView();
                            } else {
                                showLoadingView();
                            }
                            break;
                        case 2:
                            if (listEnabled && personalContacts.size() > 0) {
                                showListView();
                            } else {
                                showLoadingView();
                            }
                            break;
                        case 1:
                            // Unlike the other CC+ cases, the phone case ignores listEnabled.
                            if (phoneContacts.size() > 0) {
                                showListView();
                            } else {
                                showLoadingView();
                            }
                            break;
                        default:
                            showLoadingView();
                            break;
                    }
                }

            }
        }
    }

    /**
     * Only queues work when there are phone contacts to drop. The removal runs as mode-3
     * DialerRunnable on the executor.
     */
    public final void removePhoneContacts() {
        if ((ContactCard.allContacts != null) && (ContactCard.allContacts.size() > 0) && phoneContacts != null) {
            AppUtils.logDebugDetail("ContactFragment", "removePhoneContacts");
            LinphoneActivity.executor.submit(new DialerRunnable(this, 3));
        }
    }

    /**
     * Rewrites the four sort item labels under the contacts tab item with checkable false. Each
     * item that has a submenu therefore gets the blank placeholder icon before a caller marks the
     * active one. The four leading spaces leave a character for setFilterMenuItemIcon to cover
     * with an image span. TabFragment.menu must already be set.
     */
    public final void updateFilterMenuLabels() {
        setFilterMenuItemIcon(this.filterEnabledFirst, "    " + getResources().getText(R.string.filter_first_name), TabFragment.menu.findItem(R.id.tab_contacts), R.id.filter_first_name, false);
        setFilterMenuItemIcon(this.filterEnabledSecond, "    " + getResources().getText(R.string.filter_company_desc), TabFragment.menu.findItem(R.id.tab_contacts), R.id.filter_company, false);
        setFilterMenuItemIcon(this.filterEnabledThird, "    " + getResources().getText(R.string.filter_last_name), TabFragment.menu.findItem(R.id.tab_contacts), R.id.filter_last_name, false);
        setFilterMenuItemIcon(this.filterEnabledFourth, "    " + getResources().getText(R.string.filter_company), TabFragment.menu.findItem(R.id.tab_contacts), R.id.filter_company_desc, false);
    }

    /**
     * The switch chooses its branch by the value contactType holds before the call and only then
     * stores DestinationContactType. Each branch sets listEnabled, pull-to-refresh, the title, the
     * add button and menu item, and the filter items, then posts a copy of the matching list. In
     * the non-CC+ all branch the list is posted after updateEmptyState; in the server, personal,
     * shared and phone branches it is posted before.
     */
    public final void setContactType(int DestinationContactType) {
        if (!UserSession.instance.ccPlusEnabled) {
            switch (contactType) {
                case TYPE_ALL:
                    contactType = DestinationContactType;
                    // The permission handling runs from the all branch only while the
                    // contacts_perm_shown pref is still false.
                    if (!CallIdMapper.getBoolean(prefs, "contacts_perm_shown", false)) {
                        handlePermissionState();
                    }
                    if (adapter != null) {
                        // The all branch resets the adapter to sort mode 2, ascending.
                        adapter.ascending = true;
                        adapter.sortMode = 2;
                    }
                    listEnabled = true;
                    swipeRefresh.setEnabled(true);

                    screenName = "All contacts";
                    AppUtils.logInfoDetail("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    titleText.setText(R.string.server_contact_hint);
                    actionButton.setVisibility(View.VISIBLE);
                    updateEmptyState();
                    if (addMenuItem != null) {
                        addMenuItem.setVisible(true);
                    }
                    hideFilterMenuItems();
                    postContactList(new ArrayList(allContacts), true);

                    break;
                case TYPE_SERVER:
                    contactType = DestinationContactType;
                    listEnabled = true;
                    swipeRefresh.setEnabled(true);
                    postContactList(new ArrayList(serverContacts), true);
                    screenName = "Server";
                    AppUtils.logInfoDetail("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    titleText.setText(R.string.server_contact_hint);
                    actionButton.setVisibility(View.INVISIBLE);
                    updateEmptyState();
                    if (addMenuItem != null) {
                        addMenuItem.setVisible(false);
                    }

                    // The server branch is the one place that makes the first-name and
                    // company-desc items visible again; the other branches hide them through
                    // hideFilterMenuItems.
                    MenuItem filterMenuItem = this.filterMenuItem;
                    if (filterMenuItem != null) {
                        Menu subMenu = filterMenuItem.getSubMenu();
                        if (subMenu != null) {
                            MenuItem subItemFourth = subMenu.findItem(R.id.filter_company_desc);
                            MenuItem subItemFirst = subMenu.findItem(R.id.filter_first_name);
                            if (subItemFourth != null) {
                                subItemFourth.setVisible(true);
                            }
                            if (subItemFirst != null) {
                                subItemFirst.setVisible(true);
                            }
                        }
                    }

                    break;
                case TYPE_PERSONAL:
                    contactType = DestinationContactType;
                    listEnabled = true;
                    swipeRefresh.setEnabled(true);
                    postContactList(new ArrayList(personalContacts), true);
                    screenName = "My Contacts";
                    AppUtils.logInfoDetail("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    titleText.setText(R.string.server_contact_hint);
                    actionButton.setVisibility(View.VISIBLE);
                    updateEmptyState();
                    if (addMenuItem != null) {
                        addMenuItem.setVisible(true);
                    }

                    hideFilterMenuItems();
                    break;
                case TYPE_SHARED:
                    contactType = DestinationContactType;
                    listEnabled = true;
                    swipeRefresh.setEnabled(true);
                    postContactList(new ArrayList(sharedContacts), true);
                    screenName = "Shared";
                    AppUtils.logInfoDetail("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    titleText.setText(R.string.server_contact_hint);
                    actionButton.setVisibility(View.INVISIBLE);
                    updateEmptyState();
                    if (addMenuItem != null) {
                        addMenuItem.setVisible(false);
                    }
                    hideFilterMenuItems();

                    break;
                case TYPE_PHONE:
                    contactType = DestinationContactType;
                    // The phone branch disables pull-to-refresh. Without the contacts permission
                    // its title becomes the clickable settings prompt.
                    handlePermissionState();
                    listEnabled = false;
                    swipeRefresh.setEnabled(false);
                    postContactList(new ArrayList(phoneContacts), false);
                    screenName = "Phone";
                    AppUtils.logInfoDetail("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    if (getActivity() != null && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        setPermissionPrompt();
                    } else {
                        titleText.setText(R.string.phone_contact_hint);
                    }
                    actionButton.setVisibility(View.INVISIBLE);
                    updateEmptyState();

                    if (addMenuItem != null) {
                        addMenuItem.setVisible(false);
                    }
                    hideFilterMenuItems();

                    break;
            }
        } else {
            switch (contactType) {
                case TYPE_ALL:
                    contactType = DestinationContactType;
                    if (!CallIdMapper.getBoolean(prefs, "contacts_perm_shown", false)) {
                        handlePermissionState();
                    }
                    listEnabled = true;
                    swipeRefresh.setEnabled(true);

                    screenName = "All contacts";
                    AppUtils.logInfoDetail("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    titleText.setText(R.string.server_contact_hint);
                    actionButton.setVisibility(View.VISIBLE);
                    updateEmptyState();
                    if (addMenuItem != null) {
                        addMenuItem.setVisible(true);
                    }
                    hideFilterMenuItems();
                    postContactList(new ArrayList(allContactsCompact), true);

                    break;
                case 2:
                    contactType = DestinationContactType;
                    listEnabled = true;
                    swipeRefresh.setEnabled(true);
                    postContactList(new ArrayList(personalContacts), true);
                    screenName = "My Contacts";
                    AppUtils.logInfoDetail("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    titleText.setText(R.string.server_contact_hint);
                    actionButton.setVisibility(View.VISIBLE);
                    updateEmptyState();
                    if (addMenuItem != null) {
                        addMenuItem.setVisible(true);
                    }
                    hideFilterMenuItems();

                    break;
                case 1:
                    contactType = DestinationContactType;
                    handlePermissionState();
                    listEnabled = false;
                    swipeRefresh.setEnabled(false);
                    postContactList(new ArrayList(phoneContacts), false);
                    screenName = "Phone";
                    AppUtils.logInfoDetail("ContactFragment", "Setting screen name: " + screenName + " Contacts");
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        setPermissionPrompt();
                    } else {
                        titleText.setText(R.string.phone_contact_hint);
                    }
                    actionButton.setVisibility(View.INVISIBLE);
                    updateEmptyState();

                    if (addMenuItem != null) {
                        addMenuItem.setVisible(false);
                    }
                    hideFilterMenuItems();

                    break;
            }
        }
        // After the switch, the new category's scroll position is restored and the sort icons are
        // redrawn. Any exception from a missing menu or item is printed rather than thrown.
        restoreScrollPosition();
        try {
            updateFilterMenuLabels();
            if (adapter != null) {

                // Sort mode to highlighted item: 0 is first name, 1 is the company-desc item, 3 is
                // last name, and any other mode, including 2, is the company item.
                switch (adapter.sortMode) {
                    case 0:
                        setFilterMenuItemIcon(adapter.ascending, "    " + getResources().getText(R.string.filter_first_name), this.filterMenuItem, R.id.filter_first_name, true);

                        break;
                    case 1:
                        setFilterMenuItemIcon(adapter.ascending, "    " + getResources().getText(R.string.filter_company), this.filterMenuItem, R.id.filter_company_desc, true);

                        break;
                    case 3:
                        setFilterMenuItemIcon(adapter.ascending, "    " + getResources().getText(R.string.filter_last_name), this.filterMenuItem, R.id.filter_last_name, true);

                        break;
                    default:
                        setFilterMenuItemIcon(adapter.ascending, "    " + getResources().getText(R.string.filter_company_desc), this.filterMenuItem, R.id.filter_company, true);

                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the mode-0 DialerRunnable at most once per fragment, and only when an activity and a
     * view model exist. The flag is set before the task is queued.
     */
    public final void retrievePhoneContacts() {
        AppUtils.logDebugDetail("ContactFragment", "retrievePhoneContacts called, retrievedPersonalContacts is " + personalContactsRetrieved
            + " and activity is null: " + (getActivity() == null));

        if (!personalContactsRetrieved && getActivity() != null && viewModel != null) {
            personalContactsRetrieved = true;
            LinphoneActivity.executor.execute(new DialerRunnable(this, 0));
        }
    }

    /**
     * Looks up the saved position for the current category. For example, with {2=15} in the map
     * and contactType 2 the list scrolls to position 15; with no entry it scrolls to 0.
     */
    public final void restoreScrollPosition() {
        if (recyclerView != null) {
            int position = 0;
            if (scrollPositions.get(contactType) != null) {
                position = (int) scrollPositions.get(contactType);
            }
            recyclerView.scrollToPosition(position);
        }
    }

    /**
     * Does nothing before onCreateView has created the list or before the adapter exists. The data
     * is applied through recyclerView.post, so it reaches the adapter later on the UI thread.
     * Callers therefore pass a list the fragment will not change.
     */
    public final void postContactList(ArrayList contactsToPost, boolean includeCallingOption) {
        if (recyclerView != null && adapter != null) {
            recyclerView.post(() -> adapter.setData2(contactsToPost, includeCallingOption, getContext()));
        }
    }

    /**
     * Needs both an activity and a spinner, and the activity must be a LinphoneActivity because of
     * the casts. It shows the toolbar spinner, attaches spinnerListener, refreshes the toolbar and
     * menu, then syncs the spinner selection to contactType.
     */
    public final void setupContactSpinner() {
        if (getActivity() != null && this.contactTypeSpinner != null) {
            AppUtils.logDebugDetail("ContactFragment", "setupUISpinner");
            LinphoneActivity activity = ((LinphoneActivity) requireActivity());
            activity.showSpinner();
            this.contactTypeSpinner.setListener(spinnerListener);

            ((LinphoneActivity) getActivity()).refreshToolbar();
            ((LinphoneActivity) requireActivity()).refreshMenu();

            if (viewModel != null && contactTypeSpinner != null) {
                contactTypeSpinner.setSelection(contactType);
                AppUtils.logDebugDetail("ContactFragment selection", String.valueOf(contactType));
            }
        }
    }

    /**
     * Shows the refreshable empty container with the progress bar. All five views must already be
     * bound, which holds once onCreateView has run.
     */
    public final void showLoadingView() {
        swipeRefreshEmpty.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        swipeRefresh.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Shows the refreshable list and hides the empty container, progress bar and empty view.
     */
    public final void showListView() {
        swipeRefresh.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        swipeRefreshEmpty.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
    }

    /**
     * Places an image span over the label's first character, which is why callers pad labels with
     * spaces. With checkable true the icon is ic_check when filterEnabled is true and ic_empty
     * otherwise. Otherwise an item that has a submenu gets ic_empty as a placeholder. The label
     * then becomes the title of the submenu entry subItemId.
     */
    public final void setFilterMenuItemIcon(boolean filterEnabled, String spannableString, MenuItem filterMenuItem, int subItemId, boolean checkable) {
        SpannableString ss1 = new SpannableString(spannableString);
        if (checkable || filterMenuItem == null || !filterMenuItem.hasSubMenu()) {
            ImageSpan d1;
            if (filterEnabled) {
                d1 = new ImageSpan(getContext(), R.drawable.ic_check);
            } else {
                d1 = new ImageSpan(getContext(), R.drawable.ic_empty);
            }
            ss1.setSpan(d1, 0, 1, 0);
            filterMenuItem.getSubMenu().findItem(subItemId).setTitle(ss1);
        } else {
            ImageSpan placeholder = new ImageSpan(getContext(), R.drawable.ic_empty);
            ss1.setSpan(placeholder, 0, 1, 0);
            filterMenuItem.getSubMenu().findItem(subItemId).setTitle(ss1);
        }
    }

    /**
     * Hides the first-name and company-desc sort items; the server branch of setContactType shows
     * them again.
     */
    public final void hideFilterMenuItems() {
        if (filterMenuItem != null) {
            Menu subMenu = filterMenuItem.getSubMenu();
            if (subMenu != null) {
                MenuItem subItemFourth = subMenu.findItem(R.id.filter_company_desc);
                MenuItem subItemFirst = subMenu.findItem(R.id.filter_first_name);
                if (subItemFourth != null) {
                    subItemFourth.setVisible(false);
                }
                if (subItemFirst != null) {
                    subItemFirst.setVisible(false);
                }
            }
        }
    }

    @Override
    public final void onCallUpdated(Contact contact) {
        Bundle bundle = new Bundle();
        boolean isPhoneContact = contact instanceof ContactCard ? true : false;
        bundle.putBoolean("FromCallHistory", false);
        bundle.putBoolean("is_phone_contact", isPhoneContact);
        bundle.putSerializable("contact", (Serializable) contact);
        setExitTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReenterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
        ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.contact_details, bundle);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        screenName = "Server";

        prefs = getActivity().getSharedPreferences(getString(R.string.shared_prefs), Context.MODE_PRIVATE);
        viewModelFactory = new ViewModelFactory(getActivity().getApplication());
        viewModel = new ViewModelProvider(requireActivity(), viewModelFactory).get(ContactListViewModel.class);

        //reset pagination
        ServerContact.startOffset = 0;
        ServerContact.pageCount = 0;
        contactType = TYPE_ALL;

        //create adapter
        adapter = new ContactAdapter(new ArrayList(), (CallUpdateListener) this, false, adapterCallback);

        //observe the viewmodel data
        final ContactObserver phoneObserver = new ContactObserver(this, 0);
        final ContactObserver serverObserver = new ContactObserver(this, 1);
        final ContactObserver personalObserver = new ContactObserver(this, 2);
        final ContactObserver sharedObserver = new ContactObserver(this, 3);
        final ContactStateObserver stateObserver = new ContactStateObserver(0);
        final ContactStateObserver errorObserver = new ContactStateObserver(1);
        final ContactObserver mergeObserver = new ContactObserver(this, 4);

        // Observers are bound to this fragment, so they are removed when it is destroyed.
        viewModel.contactData.observe(this, new ContactObserver(this, 5));
        viewModel.phoneContacts.observe(this, phoneObserver);
        viewModel.serverContacts.observe(this, serverObserver);
        viewModel.savedContacts.observe(this, personalObserver);
        viewModel.sharedContacts.observe(this, sharedObserver);
        viewModel.loadState.observe(this, stateObserver);
        viewModel.errorState.observe(this, errorObserver);
        viewModel.mergedContacts.observe(this, mergeObserver);

        //observe the dialog state
        final DialogStateViewModel dialogViewModel = new ViewModelProvider(requireActivity()).get(DialogStateViewModel.class);

        // Dialog observers are also bound to the fragment.
        dialogViewModel.dialogVisible.observe(this, new ContactsObserver(this, 0));
        dialogViewModel.dialogMessage.observe(this, new ContactsObserver(this, 1));
        instance = this;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.contact_list_option, container, false);

        contactTypeSpinner = getActivity().findViewById(R.id.left_corner_menu);
        contactTypeSpinner.setSelection(contactType);

        emptyView = view.findViewById(R.id.empty_list);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        swipeRefreshEmpty = view.findViewById(R.id.swipeRefreshEmpty);
        recyclerView = view.findViewById(R.id.contact_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Scroll events reach this fragment through ScrollListener mode 2.
        recyclerView.addOnScrollListener(new ScrollListener(2, this));
        restoreScrollPosition();
        progressView = view.findViewById(R.id.progress_bar);

        titleText = view.findViewById(R.id.txt_list_type);
        titleText.setText(listEnabled ? R.string.server_contact_hint : R.string.phone_contact_hint);

        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            setPermissionPrompt();
        }
        actionButton = view.findViewById(R.id.btn_add_contact);
        actionButton.setVisibility(listEnabled ? View.VISIBLE : View.INVISIBLE);
        actionButton.setOnClickListener(v -> ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.newContactFragment, (Bundle) null));
        // PermissionCallback modes 0 and 1 handle pull-to-refresh on the list and on the empty
        // view. The empty view's refresh stays enabled even when the list's refresh is off.
        swipeRefresh.setOnRefreshListener(new PermissionCallback(this, 0));
        swipeRefresh.setEnabled(listEnabled);
        swipeRefreshEmpty.setOnRefreshListener(new PermissionCallback(this, 1));
        swipeRefreshEmpty.setEnabled(true);
        instance = this;
        fab = view.findViewById(R.id.fab);
        // The floating button switches to the dialer screen.
        fab.setOnClickListener(v -> ((LinphoneActivity) requireActivity()).changeFragment(Screen.DIALER, null));
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        try {
            listEnabled = true;
            loadState = EMPTY;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (viewModel != null) {
            Map<String, String> errorState = new HashMap<>();
            viewModel.errorState.setValue(errorState);
        }
        if (fab != null) {
            fab.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        Contact item = (Contact) parent.getAdapter().getItem(position);
        boolean isPhoneContact = item instanceof ContactCard;
        bundle.putBoolean("FromCallHistory", false);
        bundle.putBoolean("is_phone_contact", isPhoneContact);
        bundle.putSerializable("contact", (Serializable) item);
        setExitTransition(new MaterialSharedAxis(MaterialSharedAxis.X, true));
        setReenterTransition(new MaterialSharedAxis(MaterialSharedAxis.X, false));
        ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.contact_details, bundle);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add) {
            ((LinphoneActivity) requireActivity()).getNavController().navigate(R.id.newContactFragment, (Bundle) null);
            return true;
        } else if (item.getItemId() == R.id.filter_first_name) {
            filterEnabledFirst = !filterEnabledFirst;
            // check icons
            updateFilterMenuLabels();
            setFilterMenuItemIcon(filterEnabledFirst, "    " + getResources().getText(R.string.filter_first_name), TabFragment.menu.findItem(R.id.tab_contacts), R.id.filter_first_name, true);

            if (contactType == TYPE_SERVER) {
                adapter.sortMode = 0;
                adapter.ascending = filterEnabledFirst;
                postContactList(getFilteredContacts(), true);
            }
        } else if (item.getItemId() == R.id.filter_company) {
            filterEnabledSecond = !filterEnabledSecond;
            filterEnabledThird = true;
            updateFilterMenuLabels();
            setFilterMenuItemIcon(filterEnabledSecond, "    " + getResources().getText(R.string.filter_company_desc), TabFragment.menu.findItem(R.id.tab_contacts), R.id.filter_company, true);
            adapter.sortMode = 2;
            adapter.ascending = filterEnabledSecond;
            postContactList(getFilteredContacts(), true);
        } else if (item.getItemId() == R.id.filter_last_name) {
            filterEnabledThird = !filterEnabledThird;
            filterEnabledSecond = true;
            updateFilterMenuLabels();
            setFilterMenuItemIcon(filterEnabledThird, "    " + getResources().getText(R.string.filter_last_name), TabFragment.menu.findItem(R.id.tab_contacts), R.id.filter_last_name, true);
            adapter.sortMode = 3;
            adapter.ascending = filterEnabledThird;
            postContactList(getFilteredContacts(), true);
        } else if (item.getItemId() == R.id.filter_company_desc) {
            filterEnabledFourth = !filterEnabledFourth;
            updateFilterMenuLabels();
            setFilterMenuItemIcon(filterEnabledFourth, "    " + getResources().getText(R.string.filter_company), TabFragment.menu.findItem(R.id.tab_contacts), R.id.filter_company_desc, true);

            if (contactType == TYPE_SERVER) {
                adapter.sortMode = 1;
                adapter.ascending = filterEnabledFourth;
                postContactList(new ArrayList(serverContacts), true);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (TabFragment.menu != null) {
            MenuHost menuHost = requireActivity();
            if (menuProvider == null) {
                menuProvider = new QueueMenuProvider(this, 1);
            }
            menuHost.removeMenuProvider(menuProvider);
        }
        if (adapter != null) {
            Context context = getContext();

            if (adapter.filter != null) {
                adapter.filter.lastQuery = "";
            }
            adapter.rebuildSections(context);
        }
        visibleToUser = false;
    }

    @Override
    public final void onResume() {
        AppUtils.logDebugDetail("ContactFragment", "onResume");
        super.onResume();

        if (viewModel != null && contactTypeSpinner != null) {
            AppUtils.logDebugDetail("ContactFragment", "Contact type selected: " + contactType);
            contactTypeSpinner.setSelection(contactType);
        }

        MenuHost menuHost = requireActivity();
        if (menuProvider == null) {
            menuProvider = new QueueMenuProvider(this, 1);
        }
        menuHost.addMenuProvider(menuProvider, getViewLifecycleOwner());
        instance = this;
        visibleToUser = true;
        synchronized (lock) {
            lock.notifyAll();
        }
        updateEmptyState();
        if (loadState == EMPTY && getActivity() != null) {
            onFragmentVisible();
        }
        setupContactSpinner();

        if (adapter != null) {
            adapter.sortSettings = this;
        }

        restoreScrollPosition();

        ServerContact.getInstance().fetchServerContacts(this.getContext(), DomainManager.getInstance().residential);
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            setupContactSpinner();
            if (filterMenuItem != null) {
                filterMenuItem.setVisible(true);
            }
            if (viewModel != null && contactTypeSpinner != null) {
                AppUtils.logDebugDetail("ContactFragment", "Contact type selected: " + contactType);
                contactTypeSpinner.setSelection(contactType);
            }
            instance = this;
            synchronized (lock) {
                lock.notifyAll();
            }
            if (loadState == EMPTY && getActivity() != null) {
                onFragmentVisible();
            }

            ServerContact.getInstance().fetchServerContacts(this.getContext(), DomainManager.getInstance().residential);
            if (adapter != null) {
                adapter.sortSettings = this;
            }
            restoreScrollPosition();
        } else {
            if (filterMenuItem != null) {
                filterMenuItem.setVisible(false);
            }
        }
    }

    /**
     * The title becomes the grant text, a space, then the settings text. The clickable span starts
     * right after the space and stops one character before the end. For example, with a
     * 20-character prefix and an 8-character settings text the span covers offsets 20 to 27.
     * LinkMovementMethod is what delivers taps to the span.
     */
    public final void setPermissionPrompt() {
        String preambleString = getString(R.string.grant_contacts_permission) + " ";
        final int prefixLength = preambleString.length();
        String newText = StringBuilders.newBuilder(preambleString).append(getString(R.string.contacts_settings)).toString();
        final SpannableString ss = new SpannableString(newText);
        final ClickableSettingsSpan clickableSpan = new ClickableSettingsSpan(this, 0);
        ss.setSpan(clickableSpan, prefixLength, newText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(ss);
        titleText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // Shows the GDPR notice once and drops phone contacts while the contacts permission is missing
    public final void handlePermissionState() {
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // The check uses contains, so only the key's presence matters, and the notice is shown
            // once per install of the prefs.
            if (!prefs.contains("GDPR_shown_in_fragment")) {
                ((LinphoneActivity) requireActivity()).showGdprNotice();
                prefs.edit().putBoolean("GDPR_shown_in_fragment", true).apply();
            }
        }
        // Phone contacts are dropped on every call while READ_CONTACTS is missing, whether or not
        // the notice was shown.
        if (getContext() != null && ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_CONTACTS) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            removePhoneContacts();
        }
    }

}
