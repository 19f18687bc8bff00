package org.linphone;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import server.Phone;

/** Test helper: the sheets that the main screen shows, found by their tags, and the texts they show. */
final class Sheets {
    private Sheets() {
    }

    /** The dialog of the sheet shown under tag, once it shows. */
    static Dialog open(Phone phone, String tag) {
        // The cast assumes the main screen is in front; another activity throws a
        // ClassCastException.
        LinphoneActivity main = (LinphoneActivity) phone.current;
        // The wait's result is not checked. When nothing shows under the tag within 5 s, the
        // lookup below finds no fragment and getDialog() throws.
        phone.until(() -> {
            Fragment sheet = main.getSupportFragmentManager().findFragmentByTag(tag);
            return sheet instanceof DialogFragment && ((DialogFragment) sheet).getDialog() != null && ((DialogFragment) sheet).getDialog().isShowing();
        }, 5000);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The visible texts of a view and its children, one per line. */
    static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    /**
     * Unlike Phone.collect, this does not mask password fields.
     */
    private static void collect(View view, StringBuilder out) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
