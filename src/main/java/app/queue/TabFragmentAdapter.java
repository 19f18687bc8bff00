/*
 * Supplies fragments to a ViewPager2. When tabType is 0, data is one call queue and there are
 * three pages: callers, agents and statistics. Any other tabType treats data as a Context and
 * builds the main tabs from UserSession feature flags. Each tab's page index is the number of
 * enabled tabs before it in a fixed order. getItemCount and createFragment rebuild these positions
 * from the flags on every call, so a flag change shifts the pages.
 */
package app.queue;

import app.callcenter.model.CallQueue;

import app.calllog.CallHistoryFragment;
import app.calllog.ContactFragment;
import app.calllog.DialerFragment;
import app.calllog.VoicemailFragment;

import app.callhistory.UserSession;

import app.contactcenter.ContactCenterFragment;
import app.contactcenter.QueueCallersFragment;
import app.contactcenter.QueueStatsFragment;


import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lanralin.snapmobileandroid.contactCenter.fragments.QueueAgentsFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

public final class TabFragmentAdapter
extends FragmentStateAdapter {
    /**
     * A CallQueue when tabType is 0 and a Context otherwise. The casts in every method rely on
     * this pairing.
     */
    public final Object data;
    public final int tabType;

    public TabFragmentAdapter(FragmentManager d0_22, Lifecycle r_22, Object object, int n) {
        super(d0_22, r_22);
        this.tabType = n;
        this.data = object;
    }

    /**
     * Returns the page index of tab n, or -1 when that tab is hidden. The order is 0 call center,
     * 1 contacts, 2 voicemail, 3 chat, 4 call history, and each index is the count of enabled tabs
     * ahead of it. Example: with only contacts and chat enabled, tab 1 is page 0, tab 3 is page 1,
     * and tabs 0, 2 and 4 return -1.
     */
    public final int getTabPosition(int n) {
        Object object = this.data;
        switch (n) {
            default: {
                return -1;
            }
            case 6: {
                // Tab 6 takes page 0 whenever the video button is shown, so it can share that
                // index with an earlier tab. createFragment tests tab 6 late, so any earlier tab
                // at page 0 wins.
                if (UserSession.shouldShowVideoButton((Context)object)) return 0;
                return -1;
            }
            case 5: {
                ArrayList<Boolean> list = new ArrayList<Boolean>();
                Context context = (Context)object;
                list.add(UserSession.isCallCenterEnabled(context));
                list.add(UserSession.shouldShowContacts(context));
                list.add(UserSession.shouldShowVoicemail(context));
                list.add(UserSession.isChatEnabled(context));
                list.add(UserSession.shouldShowCallHistory(context));
                n = TabFragmentAdapter.countTrue(list);
                // Tab 5 follows all five feature tabs, so three enabled flags put it at 3. With
                // none enabled it moves to 1, which leaves page 0 for tab 6.
                return n <= 0 ? n + 1 : n;
            }
            case 4: {
                Context context = (Context)object;
                if (UserSession.shouldShowCallHistory(context)) {
                    ArrayList<Boolean> list = new ArrayList<Boolean>();
                    list.add(UserSession.isCallCenterEnabled(context));
                    list.add(UserSession.shouldShowContacts(context));
                    list.add(UserSession.shouldShowVoicemail(context));
                    list.add(UserSession.isChatEnabled(context));
                    return TabFragmentAdapter.countTrue(list);
                }
                return -1;
            }
            case 3: {
                Context context = (Context)object;
                if (UserSession.isChatEnabled(context)) {
                    ArrayList<Boolean> list = new ArrayList<Boolean>();
                    list.add(UserSession.isCallCenterEnabled(context));
                    list.add(UserSession.shouldShowContacts(context));
                    list.add(UserSession.shouldShowVoicemail(context));
                    return TabFragmentAdapter.countTrue(list);
                }
                return -1;
            }
            case 2: {
                Context context = (Context)object;
                if (UserSession.shouldShowVoicemail(context)) {
                    ArrayList<Boolean> list = new ArrayList<Boolean>();
                    list.add(UserSession.isCallCenterEnabled(context));
                    list.add(UserSession.shouldShowContacts(context));
                    return TabFragmentAdapter.countTrue(list);
                }
                return -1;
            }
            case 1: {
                Context context = (Context)object;
                if (UserSession.shouldShowContacts(context)) {
                    ArrayList<Boolean> list = new ArrayList<Boolean>();
                    list.add(UserSession.isCallCenterEnabled(context));
                    return TabFragmentAdapter.countTrue(list);
                }
                return -1;
            }
            case 0: 
        }
        if (UserSession.isCallCenterEnabled((Context)object)) return 0;
        return -1;
    }

    /**
     * Counts the true entries. A null element would throw on unboxing.
     */
    public static int countTrue(ArrayList object) {
        int n = 0;
        for (Boolean bl : (ArrayList<Boolean>)object) {
            if (!bl.booleanValue()) continue;
            ++n;
        }
        return n;
    }

    @Override
    public final int getItemCount() {
        int n = this.tabType;
        switch (n) {
            default: {
                ArrayList<Boolean> object = new ArrayList<Boolean>();
                Context context = (Context)this.data;
                object.add(UserSession.isCallCenterEnabled(context));
                object.add(UserSession.shouldShowContacts(context));
                object.add(UserSession.shouldShowVoicemail(context));
                object.add(UserSession.isChatEnabled(context));
                object.add(UserSession.shouldShowCallHistory(context));
                int n2 = TabFragmentAdapter.countTrue(object);
                // One page for each enabled feature plus one for tab 5, so three enabled flags
                // give 4 pages. With none enabled there are 2 pages, 0 and 1, which hold tab 6 and
                // tab 5.
                if (n2 > 0) {
                    n2++;
                } else {
                    n2 = 2;
                }
                return n2;
            }
            case 0: 
        }
        // A queue view always has exactly three pages.
        return 3;
    }

    @Override
    public final Fragment createFragment(int n) {
        switch (this.tabType) {
            case 0: {
                Object object = this.data;
                Fragment fragment;
                // Pages 0 and 1 receive the whole queue as a serializable argument. Every other
                // page receives only the queue's name as a string.
                if (n == 0) {
                    CallQueue callQueue = (CallQueue)object;
                    fragment = new QueueCallersFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("queue", callQueue);
                    fragment.setArguments(bundle);
                } else if (n == 1) {
                    CallQueue callQueue = (CallQueue)object;
                    fragment = new QueueAgentsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("queue", callQueue);
                    fragment.setArguments(bundle);
                } else {
                    String name = ((CallQueue)object).name;
                    fragment = new QueueStatsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("queue", name);
                    fragment.setArguments(bundle);
                }
                return fragment;
            }
            default: {
                // All seven positions are computed again on each call, so they always match the
                // flags that getItemCount just read.
                int n3 = this.getTabPosition(0);
                int n2 = this.getTabPosition(1);
                int n5 = this.getTabPosition(3);
                int n6 = this.getTabPosition(4);
                int n4 = this.getTabPosition(2);
                int n7 = this.getTabPosition(6);
                int n8 = this.getTabPosition(5);
                Fragment fragment;
                // Positions are compared in the order 0, 1, 2, 3, 4, 6, 5, so when two tabs share
                // an index the first one in this chain is built.
                if (n == n3) {
                    // Existing instances of the feature fragments are reused when present, while
                    // the dialer is always created new.
                    fragment = ContactCenterFragment.getInstance() != null ? ContactCenterFragment.getInstance() : new ContactCenterFragment();
                } else if (n == n2) {
                    fragment = ContactFragment.instance;
                    if (fragment == null) {
                        fragment = new ContactFragment();
                    }
                } else if (n == n4) {
                    fragment = VoicemailFragment.getInstance() != null ? VoicemailFragment.getInstance() : new VoicemailFragment();
                } else if (n == n5) {
                    fragment = ChatAndSMSFragment.instance;
                    if (fragment == null) {
                        fragment = new ChatAndSMSFragment();
                    }
                } else if (n == n6) {
                    fragment = CallHistoryFragment.visibleInstance;
                    if (fragment == null) {
                        fragment = new CallHistoryFragment();
                    }
                } else if (n == n7) {
                    fragment = new DialerFragment();
                } else if (n == n8) {
                    // Tab 5 gets a plain empty Fragment.
                    fragment = new Fragment();
                } else {
                    // A position that matches no tab is logged and still gets an empty Fragment,
                    // so the pager never receives null.
                    Log.wtf("Harbor Voice Log Helper", "TabFragmentAdapter " + ("Returning undefined fragment! Position: " + n));
                    fragment = new Fragment();
                }
                return fragment;
            }
        }
    }
}
