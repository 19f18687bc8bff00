/*
 * Sends the typed text as a log report when the keyboard's Go action fires in the send-logs field,
 * then closes the fragment's prompt.
 */
package app.answering;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public final class SendEditorActionListener implements TextView.OnEditorActionListener {

    public final ContactFragment key_this_settings_fragment;
    public final EditText key_edit_text;
    public final Context key_context;

    public SendEditorActionListener(ContactFragment fragment, EditText editText, Context context) {
        key_this_settings_fragment = fragment;
        key_edit_text = editText;
        key_context = context;
    }

    /**
     * Only IME_ACTION_GO is handled and returning true consumes it; other actions return false and
     * keep the default behaviour. The text is trimmed, and an empty message is still sent.
     */
    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        int i_selected = actionId;

        if (i_selected == EditorInfo.IME_ACTION_GO) {
            String msg = key_edit_text.getText().toString().trim();
            ContactFragment.sendLogReport(key_this_settings_fragment, key_context, msg);

            if (key_this_settings_fragment.dialog != null) {
                key_this_settings_fragment.dialog.dismiss();
            }

            return true;
        }

        return false;
    }
}
