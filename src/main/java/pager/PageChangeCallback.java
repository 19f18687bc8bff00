package pager;

// Keeps a screen's tab strip on the page its pager shows: kind 2 is the contact center screen,
// kind 3 the queue details screen, kind 4 the main tab screen (whose toolbar follows too).

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import app.contactcenter.ContactCenterFragment;
import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueDetailsFragment;
import com.lanralin.snapmobileandroid.fragments.TabFragment;

public final class PageChangeCallback extends ViewPager2.OnPageChangeCallback {
    public final int kind;
    public final Object owner;

    public PageChangeCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onPageSelected(int position) {
        // Kinds 2 and 3 read the owner's tab strip; any other kind uses the static
        // TabFragment.tabLayout. The owner must be of the type its kind names, or the cast fails.
        TabLayout tabs = this.kind == 2 ? ((ContactCenterFragment) this.owner).tabLayout : this.kind == 3 ? ((QueueDetailsFragment) this.owner).tabLayout : TabFragment.tabLayout;
        // Nothing to sync before the tab strip exists.
        if (tabs == null) {
            return;
        }
        TabLayout.Tab tab = tabs.getTabAt(position);
        // For kind 4 selectTab takes over, and the method returns before the select below.
        if (this.kind == 4 && tab != null) {
            // The main screen's toolbar (title, filter spinner and its entries) follows the page.
            ((TabFragment) this.owner).selectTab(position);
            return;
        }
        // Only an unselected tab is selected; selecting the current tab again would fire reselect
        // callbacks.
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
    }
}
