package com.lanralin.snapmobileandroid.fragments.tabs.details;

import static org.junit.Assert.assertEquals;

import app.callhistory.DirectoryFilter;
import app.callhistory.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ChatAndSMSDetailsFragmentTest {
    @Before
    public void setUp() {
        // getExtensions reads the user from the static UserSession; 2000 is the address dropped in
        // the chat group test.
        UserSession.instance = new UserSession();
        UserSession.instance.subscriberUser = "2000";
        DirectoryFilter.history.clear();
        // This history entry is what makes 15550001111 count as an own number. tearDown clears the
        // list and participants because both are static.
        DirectoryFilter.history.add(new DirectoryFilter("15550001111", "", true, true));
    }

    @After
    public void tearDown() {
        DirectoryFilter.history.clear();
        ChatAndSMSDetailsFragment.participants = null;
    }

    // An MMS group is sent to every other participant: the user's own numbers are left out, SIP
    // addresses lose their domain and ten-digit numbers get the country code.
    @Test
    public void mmsGroupDestinationLeavesOutOwnNumbers() {
        ChatAndSMSDetailsFragment fragment = new ChatAndSMSDetailsFragment();
        fragment.isMms = true;
        ChatAndSMSDetailsFragment.participants = new ArrayList<>(Arrays.asList("15550001111", "1001@example.com", "5552223333"));

        assertEquals("1001,15552223333", fragment.getExtensions());
    }

    // In a chat group the user's own address is not a destination either.
    @Test
    public void chatGroupDestinationLeavesOutTheUser() {
        ChatAndSMSDetailsFragment fragment = new ChatAndSMSDetailsFragment();
        fragment.isMms = false;
        ChatAndSMSDetailsFragment.participants = new ArrayList<>(Arrays.asList("1001@example.com", "2000@example.com", "1002@example.com"));

        assertEquals("1001,1002", fragment.getExtensions());
    }
}
