/*
 * Click listener that opens the chat/SMS details fragment's number picker for the view captured at
 * construction, not for the view that was actually clicked.
 */
package app.chat;

import android.view.View;

import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;

public final class ChatAndSmsActionListener implements View.OnClickListener {
    public final int option;
    public final ChatAndSMSDetailsFragment fragment;
    public final View view;

    public ChatAndSmsActionListener(ChatAndSMSDetailsFragment fragment, View view, int option) {
        this.option = option;
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        // Every option value reaches the same showNumberPicker call, so the option does not change
        // what a click does.
        switch (option) {
            case 0:
                ChatAndSMSDetailsFragment.showNumberPicker(fragment, view);
                break;
            case 1:
                ChatAndSMSDetailsFragment.showNumberPicker(fragment, view);
                break;
            default:
                ChatAndSMSDetailsFragment.showNumberPicker(fragment, view);
                break;
        }
    }
}
