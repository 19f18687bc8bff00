package app.meeting.setup;

/**
 * Keeps the tab strip in step with the pager: it follows scroll offsets and renames and selects
 * the tab on page change.
 */
public final class PagerPageListener implements W0.f_2 {
    public final MeetingTabsFragment pager;

    public PagerPageListener(MeetingTabsFragment fragment) {
        this.pager = fragment;
    }

    @Override
    public final void c(int position, float positionOffset) {
        pager.tabLayout.n(position, positionOffset, false);
    }

    @Override
    public final void b(int position) {
        int id;
        MeetingTabsFragment fragment = this.pager;
        // Page 0 gets one label and every other page the second, so this assumes two pages.
        if (position == 0) {
            id = 2131952848;
        } else {
            id = 2131952541;
        }

        String label = fragment.getString(id);
        fragment.tabLayout.h(position).d(label);
        fragment.viewPager.setCurrentItem(position);
    }

    @Override
    public final void a(int state) {
        return;
    }
}
