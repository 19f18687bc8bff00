package addparticipants;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

import org.linphone.LinphoneActivity;

/**
 * Tapping the search tab opens search and reselects the previously recorded tab instead of staying
 * there.
 */
public final class TabSelectedListener implements s3.d_2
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
    public void a(s3.g_2 e)
    {
        // Starts at 0, so the first tab is restored if nothing was recorded yet.
        lastPosition = e.d;
    }

    @Override
    public void b(s3.g_2 e)
    {
        if (e.d == TabFragment.searchTab)
        {
            // Jump back to the last tab instead of staying on the search tab
            TabFragment.tabLayout.h(lastPosition).a();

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
                    if (e.d != TabFragment.callsTab)
                    {
                        TabFragment.menu.clear();
                    }
                }
            }

            TabFragment.viewPager.setCurrentItem(e.d);
        }
    }
}
