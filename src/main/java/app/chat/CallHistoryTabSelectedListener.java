/*
 * Swaps the contact list shown on the call history details screen when a tab spinner entry is
 * picked, choosing one of the fragment's four adapters by position. A list with items is set on
 * the RecyclerView and shown. An empty list hides the RecyclerView and shows the empty view
 * instead. When UserSession.instance.limitedContactTabs is set, only position 2 reacts, and it
 * shows the SIP peers adapter. On the phone contacts tab without contacts permission, the count
 * label becomes a message ending in a clickable phrase.
 */
package app.chat;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import app.calllog.ClickableSettingsSpan;
import app.callhistory.UserSession;

import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.CallHistoryDetailsFragment;

public final class CallHistoryTabSelectedListener implements AdapterView.OnItemSelectedListener {

    public final View emptyView;
    public final RecyclerView recyclerView;
    public final CallHistoryDetailsFragment fragment;

    public CallHistoryTabSelectedListener(CallHistoryDetailsFragment fragment, RecyclerView rv, View emptyView) {
        this.fragment = fragment;
        this.recyclerView = rv;
        this.emptyView = emptyView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Set the proper contact list / empty view.
        if (!UserSession.instance.limitedContactTabs) {
            // Positions map to adapters as 0 all contacts, 1 SIP peers, 2 SIP contacts and 3 phone
            // contacts; any other position changes nothing.
            switch (position) {
                case 0:
                    if (fragment.allContactsAdapter.getItemCount() > 0) {
                        recyclerView.setAdapter(fragment.allContactsAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        // The empty branch never calls setAdapter, so the hidden RecyclerView
                        // keeps whatever adapter it had before.
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (fragment.sipPeersAdapter.getItemCount() > 0) {
                        recyclerView.setAdapter(fragment.sipPeersAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (fragment.sipContactsAdapter.getItemCount() > 0) {
                        recyclerView.setAdapter(fragment.sipContactsAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3:
                    if (fragment.phoneContactsAdapter.getItemCount() > 0) {
                        recyclerView.setAdapter(fragment.phoneContactsAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                    // Without contacts permission, show a clickable link to enable it
                    if (!fragment.hasContactsPermission()) {
                        String descText = fragment.getString(R.string.no_device_contact_permission) + " ";
                        // startIndex marks where the phrase begins, just after the message and its
                        // trailing space. For a 20-character message, the span starts at 21.
                        int startIndex = descText.length();
                        descText += fragment.getString(R.string.enable_contacts_permission_phrase);
                        SpannableString spannableDesc = new SpannableString(descText);
                        // The span gets the fragment and the code 1. SPAN_EXCLUSIVE_EXCLUSIVE
                        // keeps text inserted at its edges out of the span.
                        ClickableSettingsSpan clickableSettings = new ClickableSettingsSpan(fragment, 1);
                        spannableDesc.setSpan(clickableSettings, startIndex, descText.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        fragment.countLabel.setText(spannableDesc);
                        fragment.countLabel.setMovementMethod(LinkMovementMethod.getInstance()); // this is important for the link to be clickable
                    }
                    break;
            }
        }
        else {
            switch (position) {
                // In limited mode the SIP peers list sits at position 2 rather than position 1,
                // and other positions leave the list as it was.
                case 2:
                    // Select the contact group that has elements, else show the empty view
                    if (fragment.sipPeersAdapter.getItemCount() > 0) {
                        recyclerView.setAdapter(fragment.sipPeersAdapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }
                    break;
            }
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // When nothing is selected, nothing happens...
    }

}
