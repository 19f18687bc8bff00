/*
 * Makes the Enter key in NewChatFragment's filter field add the typed text as a recipient. For
 * kind 0, key code 66 (Enter) and non-empty text, the trimmed text is added as a contact. Its
 * normalized number is appended to selectedNumbers unless it is already there. The recipient
 * picker is then refreshed and the field is cleared.
 */
package app.chat;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public final class EnterKeyListener implements View.OnKeyListener {
    public final int kind;
    public final Fragment fragment;

    public EnterKeyListener(Fragment fragment, int i6) {
        this.kind = i6;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View view, int i6, KeyEvent keyEvent) {
        // z is never set to true, so onKey always reports the event as unhandled and the view
        // still gets its default key handling.
        boolean z = false;
        switch (this.kind) {
            case 0:
                if (i6 == 66) {
                    NewChatFragment newChatFragment = (NewChatFragment) this.fragment;
                    if (!newChatFragment.filterInput.getText().toString().equals("")) {
                        String trim = newChatFragment.filterInput.getText().toString().trim();
                        newChatFragment.selectedContacts = newChatFragment.addTypedContact(trim, true);
                        ArrayList list = newChatFragment.selectedNumbers;
                        if (!list.contains(NewChatFragment.normalizeNumber(trim))) {
                            list.add(NewChatFragment.normalizeNumber(trim));
                        }
                        newChatFragment.showRecipientPicker();
                        newChatFragment.filterInput.setText("");
                        break;
                    }
                }
                break;
            default:
                break;
        }
        return z;
    }
}
