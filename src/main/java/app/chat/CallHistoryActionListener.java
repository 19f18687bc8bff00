/*
 * Click listener that forwards a tap to the call-history details fragment's static action handler,
 * passing along the fragment and contact stored at construction.
 */
package app.chat;

import android.view.View;

import app.callhistory.Contact;

import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;

public final class CallHistoryActionListener implements View.OnClickListener {
    public final int option;
    public final CallHistoryDetailsFragment fragment;
    public final Contact item;

    public CallHistoryActionListener(int option, CallHistoryDetailsFragment fragment, Contact item) {
        this.option = option;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // The handler gets the option plus one: option 0 sends 1 and option 1 sends 2. Every other
        // value, negative ones included, sends 3.
        switch (option) {
            case 0:
                CallHistoryDetailsFragment.handleActionClick(1, fragment, item);
                break;
            case 1:
                CallHistoryDetailsFragment.handleActionClick(2, fragment, item);
                break;
            default:
                CallHistoryDetailsFragment.handleActionClick(3, fragment, item);
                break;
        }
    }
}
