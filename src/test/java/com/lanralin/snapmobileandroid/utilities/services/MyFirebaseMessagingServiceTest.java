/*
 * Checks the stored set of cancelled call ids behind MyFirebaseMessagingService. updateCallIdSet
 * adds an id when its flag is true and removes it when the flag is false, and isCallCancelled
 * reports whether an id is in the set. The two tests use distinct call ids.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aCallWhoseCancelPushCameFirstIsDropped() {
        Context context = RuntimeEnvironment.getApplication();
        // the cancel must be read back within a second: load the JSON list code first
        MyFirebaseMessagingService.updateCallIdSet(context, "none", false);
        MyFirebaseMessagingService.updateCallIdSet(context, "call-42", true);

        assertTrue(MyFirebaseMessagingService.isCallCancelled(context, "call-42"));
        // call-77 was never passed to updateCallIdSet, so it must read as not cancelled.
        assertFalse(MyFirebaseMessagingService.isCallCancelled(context, "call-77"));
    }

    @Test
    public void aRemovedCancelNoLongerDropsTheCall() {
        Context context = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService.updateCallIdSet(context, "call-43", true);
        // Adding and then removing the same id must leave it out of the set.
        MyFirebaseMessagingService.updateCallIdSet(context, "call-43", false);

        assertFalse(MyFirebaseMessagingService.isCallCancelled(context, "call-43"));
    }
}
