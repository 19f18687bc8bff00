package addparticipants;

import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.linphone.LinphoneActivity;

/**
 * Tapping the search tab opens search and reselects the previously recorded tab instead of staying
 * there.
 */
public final class TabSelectedListener implements TabLayout.OnTabSelectedListener
{
    public final TabFragment tabFragment;
    public int lastPosition;

    public TabSelectedListener(TabFragment tabFragment)
    {
        this.tabFragment = tabFragment;
        lastPosition = 0;
    }

    // Remember the reported position so the search tab can jump back to it
    @Override
    public void onTabUnselected(TabLayout.Tab e)
    {
        // Starts at 0, so the first tab is restored if nothing was recorded yet.
        lastPosition = e.getPosition();
    }

    @Override
    public void onTabSelected(TabLayout.Tab e)
    {
        if (e.getPosition() == TabFragment.searchTab)
        {
            // Jump back to the last tab instead of staying on the search tab
            TabFragment.tabLayout.getTabAt(lastPosition).select();

            // Opening search needs the main activity to exist; otherwise only the tab jump
            // happens.
            if (LinphoneActivity.isInstantiated()) {
                ((LinphoneActivity) tabFragment.requireActivity()).openSearch();

            }
        } else {
            //
            // Clear the search menu unless switching to the calls tab
            //
            if (TabFragment.menu != null)
            {
                if (TabFragment.menu.findItem(R.id.action_search_message_1) != null)
                {
                    // The menu is cleared only when it holds the message search item and the new
                    // tab is not the calls tab.
                    if (e.getPosition() != TabFragment.callsTab)
                    {
                        TabFragment.menu.clear();
                    }
                }
            }

            TabFragment.viewPager.setCurrentItem(e.getPosition());
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab e)
    {
        // Tapping the current tab again changes nothing.
    }
}
