package tabs;

import app.meeting.setup.MeetingTabsFragment;

import com.google.android.material.tabs.TabLayout;

import app.contactcenter.ContactCenterFragment;

import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueDetailsFragment;

/**
 * Shows the pager page of the selected tab: kind 1 the contact center screen, kind 2 the queue
 * details screen, kind 4 the meeting chat and people tabs (their pagers do not swipe, so tabs are
 * the only way to change page).
 */
public final class TabSelectedCallback implements TabLayout.OnTabSelectedListener {
    public final int kind;
    public final Object owner;

    public TabSelectedCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        // Any kind other than 1 and 4, kind 2 included, treats the owner as a
        // QueueDetailsFragment. The tab position is used as the page index, so tabs and pages must
        // stay in the same order.
        if (this.kind == 1) {
            ((ContactCenterFragment) this.owner).viewPager.setCurrentItem(tab.getPosition());
        } else if (this.kind == 4) {
            ((MeetingTabsFragment) this.owner).viewPager.setCurrentItem(tab.getPosition());
        } else {
            ((QueueDetailsFragment) this.owner).viewPager.setCurrentItem(tab.getPosition());
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * A reselected tab's page is already showing, so nothing is done.
     */
    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }
}
