/*
 * Builds and handles the toolbar menu for two kinds of fragment, chosen by the id passed in: 0
 * means a QueueDetailsFragment and any other value a ContactFragment, and the fragment field is
 * cast to match. For queue details the menu holds one action that switches the agent between
 * manual and immediate entry and shows the matching icon. For contacts it wires a search view, a
 * filter item whose visibility depends on the contact type, and four calls that set up one filter
 * menu's options. Both branches store the built menu in TabFragment.menu.
 */
package app.contactcenter;

import app.calllog.ContactFragment;

import android.app.SearchManager;
import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.view.MenuProvider;
import com.google.firebase.messaging.r_2;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import androidx.core.content.ContextCompat;

public final class QueueMenuProvider implements MenuProvider {

    public final int fragmentId;
    /**
     * Cast to QueueDetailsFragment or ContactFragment depending on fragmentId; a mismatched pair
     * throws ClassCastException.
     */
    public final Fragment fragment;

    public QueueMenuProvider(Fragment fragment, int id){
        fragmentId = id;
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        switch (fragmentId){
            case 0:
                final QueueDetailsFragment queueDetailsFragment = (QueueDetailsFragment)fragment;
                // Nothing happens without a context, since the repository calls and the icon
                // lookup both need one.
                if (menuItem.getItemId() == R.id.action_display && queueDetailsFragment.getContext() != null) {
                    // An available queue is switched to manual by logging out; otherwise the agent
                    // logs in and is set to immediate. The agent's entryOption is changed right
                    // away, so the fragment's own queue object matches the chosen mode.
                    if(QueueDetailsFragment.isQueueAvailable(queueDetailsFragment)) {
                        // Switch the agent to manual mode
                        queueDetailsFragment.viewModel.repository.logOut(queueDetailsFragment.getContext(), queueDetailsFragment.queue.name);
                        queueDetailsFragment.queue.agent.entryOption = "manual";
                        menuItem.setIcon(AppCompatResources.getDrawable(queueDetailsFragment.getContext(), R.drawable.ic_phone_manual_mode));
                    }else{
                        // Switch the agent to immediate mode
                        queueDetailsFragment.viewModel.repository.logIn(queueDetailsFragment.getContext(), queueDetailsFragment.queue.name);
                        queueDetailsFragment.queue.agent.entryOption = "immediate";
                        menuItem.setIcon(AppCompatResources.getDrawable(queueDetailsFragment.getContext(), R.drawable.ic_phone_immediate_mode));
                    }
                }
                // Every path returns false, so the selection is reported as not consumed and the
                // host may pass it on to other handlers.
                return false;
        }
        return false;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        switch (fragmentId){
            case 0:
                menuInflater.inflate(R.menu.menu_front, menu);
                // Kept in a static field, so it points at whichever menu was created last.
                TabFragment.menu = menu;
                final MenuItem item = menu.findItem(R.id.action_display);
                QueueDetailsFragment queueDetailsFragment = (QueueDetailsFragment)fragment;
                // The icon shows the current mode, the same icon onMenuItemSelected sets after
                // switching to that mode.
                if(QueueDetailsFragment.isQueueAvailable(queueDetailsFragment)){
                    item.setIcon(AppCompatResources.getDrawable(queueDetailsFragment.getContext(), R.drawable.ic_phone_immediate_mode));
                }else{
                    item.setIcon(AppCompatResources.getDrawable(queueDetailsFragment.getContext(), R.drawable.ic_phone_manual_mode));
                }
                break;
            default: {
                menuInflater.inflate(2131689482, menu);
                TabFragment.menu = menu;
                final MenuItem searchItem = menu.findItem(2131361882);
                SearchView searchView;
                // The search item or its action view may be absent; search setup is then skipped,
                // but the filter items are still configured.
                if (searchItem != null) {
                    searchView = (SearchView) searchItem.getActionView();
                } else {
                    searchView = null;
                }
                if (searchView != null) {
                    Fragment searchFragment = (ContactFragment) fragment;
                    // Links the search view to the searchable configuration of the host activity's
                    // component.
                    searchView.setSearchableInfo(((SearchManager) searchFragment.requireActivity().getSystemService(Context.SEARCH_SERVICE))
                            .getSearchableInfo(searchFragment.requireActivity().getComponentName()));
                    // Recoloring the inner text field is optional: any failure finding, casting or
                    // coloring it is logged and menu creation continues.
                    try {
                        TextView searchText = (EditText) searchView.findViewById(2131363236);
                        Context context = searchFragment.getContext();
                        searchText.setTextColor(ContextCompat.getColor(context, 2131100553));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    searchView.setOnQueryTextListener(new r_2(12, searchFragment));
                }
                ContactFragment contactFragment = (ContactFragment) fragment;
                int filterMode = ContactFragment.contactType;
                // The filter item is shown only for contact type 0 or 1, and it is kept on the
                // fragment so it can be reached later.
                boolean showFilter = filterMode == 1 || filterMode == 0;
                MenuItem filterItem = menu.findItem(2131361878);
                contactFragment.filterMenuItem = filterItem;
                if (filterItem != null) {
                    filterItem.setVisible(showFilter);
                }
                // This item is used without a null check, so the inflated menu must contain it.
                menu.findItem(2131361883).setVisible(true);
                // Each of the four calls pairs one enabled flag with a label indented by four
                // spaces and its own id; only the second passes true as the last argument.
                contactFragment.setFilterMenuItemIcon(contactFragment.filterEnabledFirst, "    " + contactFragment.getResources().getText(2131952507), menu.findItem(2131361883), 2131363304, false);
                contactFragment.setFilterMenuItemIcon(contactFragment.filterEnabledSecond, "    " + contactFragment.getResources().getText(2131952104), menu.findItem(2131361883), 2131363302, true);
                contactFragment.setFilterMenuItemIcon(contactFragment.filterEnabledThird, "    " + contactFragment.getResources().getText(2131952224), menu.findItem(2131361883), 2131363303, false);
                contactFragment.setFilterMenuItemIcon(contactFragment.filterEnabledFourth, "    " + contactFragment.getResources().getText(2131952082), menu.findItem(2131361883), 2131363301, false);
                // Labels are refreshed and the contact type is reapplied only after all four
                // options are set.
                contactFragment.updateFilterMenuLabels();
                contactFragment.setContactType(ContactFragment.contactType);
                break;
            }
        }
    }
}
