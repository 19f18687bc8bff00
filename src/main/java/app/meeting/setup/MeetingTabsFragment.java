/*
 * Hosts a meeting's chat and people tabs in a ViewPager inside a container sized to the screen
 * orientation. Arguments read in onCreate supply the meeting for TabPagerAdapter and may ask for
 * the people tab; onViewCreated sizes the container and selects that tab. The static current holds
 * the instance from onResume until its view is destroyed.
 */
package app.meeting.setup;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.calls.TabPagerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.lanralin.snapmobileandroid.R;
import meeting.VideoMeeting;
import tabs.TabSelectedCallback;

public class MeetingTabsFragment extends Fragment {

    public FrameLayout container;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public boolean navigateToPeopleTab = false;
    public VideoMeeting meeting;

    /**
     * Null before the first onResume and after onDestroyView; onPause leaves it set.
     */
    public static MeetingTabsFragment current;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are read before super.onCreate; without them meeting stays null and no tab
        // switch is requested, so the chat tab shows first.
        if (getArguments() != null) {
            navigateToPeopleTab = getArguments().getBoolean("navigateToPeopleTab");
            meeting = (VideoMeeting) getArguments().getSerializable("video_meeting");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_meeting_tabs, container, false);
        this.container = rootView.findViewById(R.id.container);
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewPager);

        // With only two pages, a limit of 2 keeps both alive, so switching tabs does not recreate
        // either page.
        viewPager.setOffscreenPageLimit(2);

        // Create an adapter that knows which fragment should be shown on each page
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), meeting);

        // Set the adapter onto the view pager
        viewPager.setAdapter(adapter);

        // Clear existing listeners if any
        viewPager.clearOnPageChangeListeners();

        // Set the new page change listener
        viewPager.addOnPageChangeListener(new PagerPageListener(this));

        // Create the chat and people tabs
        TabLayout.Tab chatTab = tabLayout.newTab();
        chatTab.setText(getString(R.string.chat));
        tabLayout.addTab(chatTab);
        // Order matters: chat is tab 0 and people is tab 1, the index onViewCreated selects when
        // navigateToPeopleTab is set.
        TabLayout.Tab peopleTab = tabLayout.newTab();
        peopleTab.setText(getString(R.string.people));
        tabLayout.addTab(peopleTab);
        tabLayout.setOnTabSelectedListener(new TabSelectedCallback(4, this));

        return rootView;
    }


    @Override
    public void onDestroyView() {
        current = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        current = this;
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Needs container from onCreateView, which is why sizing happens here rather than in
        // onCreate.
        updateLayoutSize(requireContext().getResources().getConfiguration());
        // getTabAt returns null when the tab does not exist; the catch logs the resulting
        // exception instead of crashing.
        if (navigateToPeopleTab) {
            try {
                if (tabLayout != null) {
                    tabLayout.getTabAt(1).select();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns 66% of the screen height or 33% of the width in pixels, truncated to an int.
     * Example: a 1080x2400 display gives 1584 for the height and 356 for the width. getContext
     * must be an Activity, or the cast fails.
     */
    public int computeSizePx(boolean isHeight) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenSize = isHeight ? metrics.heightPixels : metrics.widthPixels;
        double factor = isHeight ? 0.66 : 0.33;
        return (int) (screenSize * factor);
    }

    public void updateLayoutSize(Configuration config) {
        // Portrait: full width and two thirds of the height; landscape: a third of the width and full height
        boolean portraitMode = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();

        layoutParams.width = portraitMode ? ViewGroup.LayoutParams.MATCH_PARENT : computeSizePx(false);
        layoutParams.height = portraitMode ? computeSizePx(true) : ViewGroup.LayoutParams.MATCH_PARENT;

        // The new width and height only take effect once layout runs again, which requestLayout
        // schedules.
        container.requestLayout();
    }
}
