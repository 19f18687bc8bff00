/*
 * Callback handed a Contact whenever a call's details are updated.
 */
package com.lanralin.snapmobileandroid.objects;

import app.callhistory.Contact;

public interface CallUpdateListener {
    void onCallUpdated(Contact call);
}
