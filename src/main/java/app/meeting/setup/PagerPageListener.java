/*
 * Keeps a MeetingTabsFragment's tab strip in step with its ViewPager. Scroll progress moves the
 * tab indicator, and selecting a page relabels that tab with one of two strings and moves the
 * pager to it.
 */
package app.meeting.setup;

import androidx.viewpager.widget.ViewPager;

public final class PagerPageListener implements ViewPager.OnPageChangeListener {
    public final MeetingTabsFragment pager;

    public PagerPageListener(MeetingTabsFragment fragment) {
        this.pager = fragment;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Passing the fractional offset lets the indicator follow the drag; the final false leaves
        // the tabs' selected-text state unchanged.
        pager.tabLayout.setScrollPosition(position, positionOffset, false);
    }

    @Override
    public final void onPageSelected(int position) {
        int id;
        MeetingTabsFragment fragment = this.pager;
        // Page 0 gets the first string resource and every other page gets the second.
        if (position == 0) {
            id = 2131952848;
        } else {
            id = 2131952541;
        }

        String label = fragment.getString(id);
        fragment.tabLayout.getTabAt(position).setText(label);
        fragment.viewPager.setCurrentItem(position);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        return;
    }
}
