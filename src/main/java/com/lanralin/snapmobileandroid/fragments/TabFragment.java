/*
 * Hosts the main screen's tab strip and its paged content, and keeps the activity's toolbar
 * (title, filter spinner and spinner container) in step with whichever tab is chosen. onCreateView
 * works out each tab type's index from the UserSession feature flags through getTabPosition and
 * stores the results in static fields. It then builds one icon tab per enabled feature plus a
 * final fixed tab, and sets up the toolbar for the feature at index 0. The static tabLayout and
 * index fields let static helpers such as setTabBadgeCount and setTabText reach the live tab strip
 * from elsewhere, so those helpers act only after onCreateView has run. selectTab and
 * restoreSelectedTab route an index to one show method, and onPause saves the selected index that
 * onResume restores.
 */
package com.lanralin.snapmobileandroid.fragments;

import androidx.core.content.ContextCompat;

import app.queue.TabFragmentAdapter;

import com.google.android.material.badge.BadgeDrawable;

import addparticipants.HideLastSpinnerAdapter;
import addparticipants.TabSelectedListener;

import app.calllog.CallHistoryFragment;
import app.calllog.ContactFragment;
import app.calllog.VoicemailFragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import androidx.appcompat.app.ActionBar;

import app.callhistory.DirectoryFilter;
import app.callhistory.UserSession;

import app.logging.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.internal.bind.h_2;
import com.lanralin.snapmobileandroid.utilities.uicomponents.CustomSpinner;

import pager.PageChangeCallback;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.linphone.LinphoneActivity;

public class TabFragment extends Fragment {
    /**
     * Shared across the class so the static helpers can reach the strip; null until onCreateView
     * assigns it, which setTabBadgeCount and clearTabTitles check for.
     */
    public static TabLayout tabLayout;
    /**
     * These tab index fields start with fixed values, but onCreateView overwrites every one from
     * getTabPosition. After that, a field holds -1 when its feature is switched off, so it never
     * equals a real tab index.
     */
    public static int callsTab = 1;
    public static int messagesTab = 2;
    public static int groupsTab = 3;
    /**
     * Set true only by showGroupsTab, and cleared by selectTab and restoreSelectedTab before they
     * dispatch to a show method.
     */
    public static boolean groupTabSelected;

    public static int smsTab = 5;
    public static int searchTab = 6;
    public static int favoritesTab = 7;
    public static int contactsTab;

    /**
     * Points at this fragment between onResume and onPause, and is null otherwise.
     */
    public static TabFragment activeInstance;
    public static ViewPager2 viewPager;
    /**
     * Index of the selected tab, saved in onPause and read by onCreateView and restoreSelectedTab;
     * it is 0 on first creation.
     */
    public int selectedTab = 0;
    public CustomSpinner toolbarSpinner;
    public static Menu menu;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558738, null);

        // Each index comes from the same flags that decide below which tabs are added. Example:
        // call center off, contacts on and voicemail on give callsTab 0 and messagesTab 1.
        searchTab = getTabPosition(5);
        contactsTab = getTabPosition(0);
        callsTab = getTabPosition(1);
        messagesTab = getTabPosition(2);
        groupsTab = getTabPosition(3);
        smsTab = getTabPosition(4);
        favoritesTab = getTabPosition(6);
        searchTab = getTabPosition(5);
        tabLayout = (TabLayout) view.findViewById(2131363384);
        viewPager = (ViewPager2) view.findViewById(2131363538);
        Context context = getContext();
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(context, 2131100525));
        tabLayout.setElevation(6.0F);

        // ViewPager2 keeps up to seven pages on each side of the current one alive instead of
        // recreating them on a switch.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setAdapter(new TabFragmentAdapter(getChildFragmentManager(), getLifecycle(), getContext(), 1));
        // Dragging cannot change the page, so pages change only through calls made in code.
        viewPager.setUserInputEnabled(false);
        viewPager.setPageTransformer(new h_2(6, this));
        PageChangeCallback pageChangeCallback = new PageChangeCallback(4, this);
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        // Clears any tabs left from an earlier view before the current set is added.
        tabLayout.removeAllTabs();
        Context iconContext = getContext();
        // Each icon that loads is tinted with the indicator colour using SRC_ATOP, which keeps the
        // icon's shape and replaces its colour.
        if (iconContext != null) {
            Drawable icon1 = ContextCompat.getDrawable(getContext(), 2131231147);
            Drawable icon2 = ContextCompat.getDrawable(iconContext, 2131231151);
            Drawable icon3 = ContextCompat.getDrawable(iconContext, 2131231219);
            Drawable icon4 = ContextCompat.getDrawable(iconContext, 2131231144);
            Drawable icon5 = ContextCompat.getDrawable(iconContext, 2131231142);
            Drawable icon6 = ContextCompat.getDrawable(iconContext, 2131231185);
            Drawable icon7 = ContextCompat.getDrawable(iconContext, 2131231206);
            if (icon1 != null) {
                icon1.setColorFilter(ContextCompat.getColor(getContext(), 2131100525), PorterDuff.Mode.SRC_ATOP);
            }

            if (icon2 != null) {
                icon2.setColorFilter(ContextCompat.getColor(iconContext, 2131100525), PorterDuff.Mode.SRC_ATOP);
            }

            if (icon3 != null) {
                icon3.setColorFilter(ContextCompat.getColor(iconContext, 2131100525), PorterDuff.Mode.SRC_ATOP);
            }

            if (icon4 != null) {
                icon4.setColorFilter(ContextCompat.getColor(iconContext, 2131100525), PorterDuff.Mode.SRC_ATOP);
            }

            if (icon5 != null) {
                icon5.setColorFilter(ContextCompat.getColor(iconContext, 2131100525), PorterDuff.Mode.SRC_ATOP);
            }

            if (icon6 != null) {
                icon6.setColorFilter(ContextCompat.getColor(iconContext, 2131100525), PorterDuff.Mode.SRC_ATOP);
            }

            if (icon7 != null) {
                icon7.setColorFilter(ContextCompat.getColor(iconContext, 2131100525), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Tabs are added in the same order as the flags that getTabPosition counts. A flag that is
        // off leaves no gap, so every later tab moves one place left.
        if (UserSession.isCallCenterEnabled(getContext())) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setIcon(2131231461);
            tabLayout.addTab(tab);
        }

        if (UserSession.shouldShowContacts(getContext())) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setIcon(2131231464);
            tabLayout.addTab(tab);
        }

        if (UserSession.shouldShowVoicemail(getContext())) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setIcon(2131231469);
            tabLayout.addTab(tab);
        }

        if (UserSession.isChatEnabled(getContext())) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setIcon(2131231463);
            tabLayout.addTab(tab);
        }

        if (UserSession.shouldShowCallHistory(getContext())) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setIcon(2131231462);
            tabLayout.addTab(tab);
        }

        if (UserSession.shouldShowVideoButton(getContext())) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setIcon(2131231466);
            tabLayout.addTab(tab);
        }

        // The last tab is always present
        TabLayout.Tab lastTab = tabLayout.newTab();
        lastTab.setIcon(2131231467);
        tabLayout.addTab(lastTab);
        // Only the selected tab gets a text label. The label is chosen by matching the index
        // against the tab fields in this order, and the first match wins.
        TabLayout.Tab selected = tabLayout.getTabAt(this.selectedTab);
        if (selected != null) {
            int current = this.selectedTab;
            if (current == contactsTab) {
                selected.setText(2131952850);
            } else if (current == callsTab) {
                selected.setText(2131952851);
            } else if (current == messagesTab) {
                selected.setText(2131952861);
            } else if (current == groupsTab) {
                selected.setText(2131952848);
            } else if (current == smsTab) {
                selected.setText(2131952831);
            } else if (current == searchTab) {
                selected.setText(2131952856);
            } else if (current == favoritesTab) {
                selected.setText(getString(2131952852));
            }
        }

        // Registered only after all tabs exist, so selections made while the tabs were added are
        // not passed to it.
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));
        // Sets up the toolbar for whichever feature field equals 0, checked in this order.
        // Example: with call center off and contacts on, callsTab is 0, so the calls array is
        // loaded and the container is hidden. Only the contacts case shows the spinner container.
        if (tabLayout.getTabAt(this.selectedTab) != null) {
            if (contactsTab == 0) {
                this.setupToolbarSpinner(2130903042, 0);
                LinearLayout spinnerContainer = requireActivity().findViewById(2131363498);
                if (spinnerContainer != null) {
                    spinnerContainer.setVisibility(View.VISIBLE);
                }
            } else if (callsTab == 0) {
                this.setupToolbarSpinner(UserSession.instance.unusedFlagU ? 2130903062 : 2130903045, 0);
                this.hideSpinnerContainer();
            } else if (messagesTab == 0) {
                this.setupToolbarSpinner(2130903068, 0);
                this.hideSpinnerContainer();
            } else if (groupsTab == 0) {
                setupToolbarSpinner(2130903044, -1);
                hideSpinnerContainer();
            } else if (smsTab == 0) {
                this.setupToolbarSpinner(2130903043, 0);
                this.hideSpinnerContainer();
            } else if (favoritesTab == 0) {
                this.hideSpinner();
                this.hideSpinnerContainer();
            }
        }

        return view;
    }

    // Index of the given tab type among the enabled tabs, or -1 when that tab is not shown
    public final int getTabPosition(int tabType) {
        // An enabled type's index is the number of enabled flags that come before it in tab order,
        // counted by countEnabled. Example for type 3 with call center on, contacts off and
        // voicemail on: the flags true, false, true give index 2.
        switch (tabType) {
            case 0:
                if (UserSession.isCallCenterEnabled(this.getContext())) {
                    return 0;
                }
                return -1;
            case 1:
                if (UserSession.shouldShowContacts(this.getContext())) {
                    ArrayList flags = new ArrayList<>();
                    flags.add(Boolean.valueOf(UserSession.isCallCenterEnabled(this.getContext())));
                    return countEnabled(flags);
                }
                return -1;
            case 2:
                if (UserSession.shouldShowVoicemail(this.getContext())) {
                    ArrayList flags = new ArrayList<>();
                    flags.add(Boolean.valueOf(UserSession.isCallCenterEnabled(this.getContext())));
                    flags.add(Boolean.valueOf(UserSession.shouldShowContacts(this.getContext())));
                    return countEnabled(flags);
                }
                return -1;
            case 3:
                if (UserSession.isChatEnabled(this.getContext())) {
                    ArrayList flags = new ArrayList<>();
                    flags.add(Boolean.valueOf(UserSession.isCallCenterEnabled(this.getContext())));
                    flags.add(Boolean.valueOf(UserSession.shouldShowContacts(this.getContext())));
                    flags.add(Boolean.valueOf(UserSession.shouldShowVoicemail(this.getContext())));
                    return countEnabled(flags);
                }
                return -1;
            case 4:
                if (UserSession.shouldShowCallHistory(this.getContext())) {
                    ArrayList flags = new ArrayList<>();
                    flags.add(Boolean.valueOf(UserSession.isCallCenterEnabled(this.getContext())));
                    flags.add(Boolean.valueOf(UserSession.shouldShowContacts(this.getContext())));
                    flags.add(Boolean.valueOf(UserSession.shouldShowVoicemail(this.getContext())));
                    flags.add(Boolean.valueOf(UserSession.isChatEnabled(this.getContext())));
                    return countEnabled(flags);
                }
                return -1;
            // Type 5 has no flag of its own and is never -1. It counts all five earlier flags and
            // lifts a result of 0 to 1, so it returns 1 when every flag is off.
            case 5: {
                ArrayList flags = new ArrayList<>();
                flags.add(Boolean.valueOf(UserSession.isCallCenterEnabled(this.getContext())));
                flags.add(Boolean.valueOf(UserSession.shouldShowContacts(this.getContext())));
                flags.add(Boolean.valueOf(UserSession.shouldShowVoicemail(this.getContext())));
                flags.add(Boolean.valueOf(UserSession.isChatEnabled(this.getContext())));
                flags.add(Boolean.valueOf(UserSession.shouldShowCallHistory(this.getContext())));
                int position = countEnabled(flags);
                return position <= 0 ? position + 1 : position;
            }
            // Type 6 returns 0 whenever its flag is on, whatever the other flags are.
            case 6:
                if (UserSession.shouldShowVideoButton(this.getContext())) {
                    return 0;
                }
                return -1;
            default:
                return -1;
        }
    }

    /**
     * Counts the true entries, and an empty list gives 0. The list must hold only Boolean values,
     * since a null element fails on unboxing.
     */
    public static int countEnabled(ArrayList flags) {
        int count = 0;
        for (Boolean enabled : (ArrayList<Boolean>) flags) {
            if (enabled) {
                count++;
            }
        }

        return count;
    }

    /**
     * Maps badge slots 0, 1 and 2 to the messages, groups and sms tab indices; any other slot
     * gives -1.
     */
    public static int tabForPosition(int position) {
        return position != 0 ? (position != 1 ? (position != 2 ? -1 : smsTab) : groupsTab) : messagesTab;
    }

    /**
     * A count above zero sets or updates the badge number, and a count of zero or less removes any
     * badge. A slot that maps to -1, or to an index past the last tab, finds no tab through
     * getTabAt and changes nothing. Any exception is printed and swallowed.
     */
    public static void setTabBadgeCount(int position, int count) {
        if (tabLayout == null) {
            return;
        }

        try {
            int tabIndex = tabForPosition(position);
            if (count <= 0) {
                if (tabLayout.getTabAt(tabIndex) != null) {
                    TabLayout.Tab tab = tabLayout.getTabAt(tabForPosition(position));
                    Objects.requireNonNull(tab);
                    if (tab.getBadge() != null) {
                        tab.removeBadge();
                    }
                }
            } else if (tabLayout.getTabAt(tabIndex) != null) {
                TabLayout.Tab tab = tabLayout.getTabAt(tabForPosition(position));
                Objects.requireNonNull(tab);
                BadgeDrawable badge = tab.getOrCreateBadge();
                int number = Math.max(0, count);
                // Only redraw the badge when the shown number changes
                if (badge.getNumber() != number) {
                    badge.setNumber(number);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Looks the spinner up in the host activity, stores it in toolbarSpinner and hides it if it is
     * present.
     */
    public final void hideSpinner() {
        toolbarSpinner = requireActivity().findViewById(2131362952);
        if (toolbarSpinner != null) {
            toolbarSpinner.setVisibility(View.GONE);
        }

    }

    /**
     * The index must name an existing tab, because getTabAt returns null for an out-of-range
     * index.
     */
    public static void setTabText(int position, int textRes) {
        tabLayout.getTabAt(position).setText(textRes);
    }

    /**
     * Fills the activity's toolbar spinner with the given string array through
     * HideLastSpinnerAdapter, then restores the stored choice for the tab named by position. Any
     * position that matches none of callsTab, messagesTab or smsTab resets the selection to 0 and
     * hides the spinner. With no activity attached, nothing happens.
     */
    public final void setupToolbarSpinner(int arrayRes, int position) {
        if (this.getActivity() == null) {
            return;
        }

        AppUtils.logDebugDetail("TabFragment", "setupToolbarSpinner, position: " + position + ", string array: " + (this.getResources().getStringArray(arrayRes) != null ? Arrays.asList(this.getResources().getStringArray(arrayRes)).toString() : "null"));
        this.toolbarSpinner = requireActivity().findViewById(2131362952);
        ArrayAdapter adapter = new HideLastSpinnerAdapter(this.getActivity(), 2131558731, this.getResources().getStringArray(arrayRes));
        adapter.setDropDownViewResource(2131558730);
        this.toolbarSpinner.setAdapter(adapter);
        // A hidden tab's field is -1, so a position of -1 takes the first of these branches whose
        // field is also -1 before it can reach the reset branch.
        if (position == callsTab) {
            this.toolbarSpinner.setSelection(ContactFragment.contactType);
        } else if (position == messagesTab) {
            this.toolbarSpinner.setSelection(VoicemailFragment.voicemailType);
        } else if (position == smsTab) {
            this.toolbarSpinner.setSelection(CallHistoryFragment.tabIndex);
        } else {
            this.toolbarSpinner.setSelection(0);
            this.hideSpinner();
        }

    }

    /**
     * Hides the activity's spinner container. The contacts branch in onCreateView is the only path
     * in this class that makes it visible.
     */
    public final void hideSpinnerContainer() {
        LinearLayout spinnerContainer = requireActivity().findViewById(2131363498);
        if (spinnerContainer != null) {
            spinnerContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Blanks every tab label so that, once a show method calls setTabText, only one tab shows
     * text. Does nothing before onCreateView.
     */
    public static void clearTabTitles() {
        if (tabLayout != null) {
            for (int i = 0; i < tabLayout.getTabCount(); ++i) {
                if (tabLayout.getTabAt(i) != null) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    Objects.requireNonNull(tab);
                    tab.setText("");
                }
            }
        }

    }

    /**
     * Reapplies toolbar state for selectedTab on resume, using the same match order as
     * onCreateView's labels except that search is checked last. Returns early if the saved index
     * has no tab.
     */
    public final void restoreSelectedTab() {
        if (tabLayout.getTabAt(this.selectedTab) == null) {
            return;
        }

        // Cleared first so that only showGroupsTab can set it again.
        groupTabSelected = false;
        int current = this.selectedTab;
        if (current == contactsTab) {
            this.showContactsTab();
        } else if (current == callsTab) {
            this.showCallsTab();
        } else if (current == messagesTab) {
            this.showMessagesTab();
        } else if (current == groupsTab) {
            this.showGroupsTab();
        } else if (current == smsTab) {
            this.showSmsTab();
        } else if (current == favoritesTab) {
            this.showFavoritesTab();
        } else if (current == searchTab) {
            this.showSearchTab();
        }

    }

    /**
     * Hides the spinner and shows the title, then passes -1 as the position, which
     * setupToolbarSpinner handles as described there.
     */
    public final void showContactsTab() {
        CustomSpinner spinner = requireActivity().findViewById(2131362952);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }

        ((LinphoneActivity) this.requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((LinphoneActivity) this.requireActivity()).getSupportActionBar().setTitle(this.getString(2131952850));
        this.setupToolbarSpinner(2130903042, -1);
        setTabText(contactsTab, 2131952850);
    }

    /**
     * Unlike contacts, shows the spinner before loading the search array; the -1 position can
     * still hide it again in setupToolbarSpinner.
     */
    public final void showSearchTab() {
        CustomSpinner spinner = requireActivity().findViewById(2131362952);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }

        ((LinphoneActivity) this.getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((LinphoneActivity) this.getActivity()).getSupportActionBar().setTitle(2131952856);
        this.setupToolbarSpinner(2130903057, -1);
        setTabText(searchTab, 2131952856);
    }

    /**
     * Favorites has no spinner: it hides both the spinner and its container, and after blanking
     * the other labels it labels only its own tab.
     */
    public final void showFavoritesTab() {
        this.hideSpinner();
        ((LinphoneActivity) this.requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((LinphoneActivity) this.requireActivity()).getSupportActionBar().setTitle(this.getString(2131952852));
        clearTabTitles();
        setTabText(favoritesTab, 2131952852);
        this.hideSpinnerContainer();
    }

    /**
     * Replaces the action bar title with the activity's spinner, whose array depends on
     * UserSession.instance.unusedFlagU. Passing callsTab makes setupToolbarSpinner restore
     * ContactFragment.contactType.
     */
    public final void showCallsTab() {
        CustomSpinner spinner = requireActivity().findViewById(2131362952);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }

        ((LinphoneActivity) this.requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((LinphoneActivity) this.requireActivity()).showSpinner();
        this.setupToolbarSpinner(UserSession.instance.unusedFlagU ? 2130903062 : 2130903045, callsTab);
        setTabText(callsTab, 2131952851);
        this.hideSpinnerContainer();
    }

    /**
     * Uses the same toolbar layout as calls, with the messages array, and restores
     * VoicemailFragment.voicemailType as the selection.
     */
    public final void showMessagesTab() {
        CustomSpinner spinner = requireActivity().findViewById(2131362952);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }

        ((LinphoneActivity) this.requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((LinphoneActivity) this.requireActivity()).showSpinner();
        this.setupToolbarSpinner(2130903068, messagesTab);
        setTabText(messagesTab, 2131952861);
        this.hideSpinnerContainer();
    }

    /**
     * Returns early when there is no activity. Unlike calls and messages, it blanks all tab labels
     * before setting its own, and it restores CallHistoryFragment.tabIndex.
     */
    public final void showSmsTab() {
        if (this.getActivity() == null) {
            return;
        }

        CustomSpinner spinner = this.getActivity().findViewById(2131362952);
        if (spinner != null) {
            spinner.setVisibility(View.VISIBLE);
        }

        ((LinphoneActivity) this.requireActivity()).showSpinner();
        ((LinphoneActivity) this.requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.setupToolbarSpinner(2130903043, smsTab);
        clearTabTitles();
        setTabText(smsTab, 2131952831);
        this.hideSpinnerContainer();
    }

    /**
     * The title and the tab label switch to a second string whenever DirectoryFilter.history holds
     * entries. groupTabSelected is set before the spinner setup, which receives groupsTab as the
     * position.
     */
    public final void showGroupsTab() {
        if (this.getActivity() == null) {
            return;
        }

        CustomSpinner spinner = this.getActivity().findViewById(2131362952);
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }

        ((LinphoneActivity) this.requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ActionBar actionBar = ((LinphoneActivity) this.requireActivity()).getSupportActionBar();
        UserSession session = UserSession.instance;
        actionBar.setTitle(DirectoryFilter.history.size() > 0 ? 2131952849 : 2131952848);
        groupTabSelected = true;
        this.setupToolbarSpinner(2130903044, groupsTab);
        setTabText(groupsTab, DirectoryFilter.history.size() > 0 ? 2131952849 : 2131952848);
        this.hideSpinnerContainer();
    }

    @Override
    public final void onPause() {
        // Stores the strip's selected index before pausing, so onResume and the next onCreateView
        // can bring it back.
        activeInstance = null;
        this.selectedTab = tabLayout.getSelectedTabPosition();
        super.onPause();
    }

    @Override
    public final void onResume() {
        activeInstance = this;

        // Restoring changes the activity's toolbar; any failure is printed and does not stop the
        // resume.
        try {
            this.restoreSelectedTab();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * The search index returns at once and is never handled here. Otherwise the method blanks all
     * labels, runs the show method for the first matching tab field and then selects that tab.
     */
    public final void selectTab(int position) {
        if (position == searchTab) {
            return;
        }

        // An open search view holds the toolbar's own views (the filter spinner) out until it
        // closes, so it closes before the new tab sets them up.
        ((LinphoneActivity) requireActivity()).toolbar.collapseActionView();
        clearTabTitles();
        groupTabSelected = false;
        if (position == contactsTab) {
            this.showContactsTab();
        } else if (position == callsTab) {
            this.showCallsTab();
        } else if (position == messagesTab) {
            this.showMessagesTab();
        } else if (position == groupsTab) {
            this.showGroupsTab();
        } else if (position == smsTab) {
            this.showSmsTab();
        } else if (position == favoritesTab) {
            this.showFavoritesTab();
        } else if (position == searchTab) {
            this.showSearchTab();
        }

        // Selection happens after the toolbar is set up; getTabAt is null for an index outside the
        // strip.
        if (tabLayout.getTabAt(position) != null) {
            tabLayout.getTabAt(position).select();
        }

    }
}
