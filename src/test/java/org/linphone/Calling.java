package org.linphone;

import android.view.View;
import android.view.ViewGroup;

import app.activity.listeners.CallManager;
import app.calllog.ContactFragment;

import com.lanralin.snapmobileandroid.fragments.DialerBottomSheetFragment;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;

import server.Phone;

/** Steps the calling job tests share: the signed-in start, the dialer sheet, the calls on the core. */
public final class Calling {
    private Calling() {
    }

    /** A signed-in user's start: the main screen with the SIP account registered. */
    public static Phone start() throws Exception {
        Phone phone = new Phone().licensed().signedIn("1001@example.test").launch();
        // The contacts tab's fab is required because dialer() clicks it.
        if (!phone.until(() -> phone.current instanceof LinphoneActivity && ContactFragment.instance != null && ContactFragment.instance.fab != null
                && core().getDefaultAccount() != null && core().getDefaultAccount().getState() == RegistrationState.Ok, 30000)) {
            // Failing here with a description of the screen shows where the start stalled, which a
            // bare timeout would not.
            throw new AssertionError("no registered main screen: " + phone.screen());
        }
        return phone;
    }

    public static Core core() {
        return CallManager.getCore();
    }

    /** The newest call on the core. */
    public static Call lastCall() {
        Call[] calls = core().getCalls();
        // The newest call is the last one in the core's array, and null when there are none.
        return calls.length == 0 ? null : calls[calls.length - 1];
    }

    /** Opens the dialer sheet with the contacts tab's button, presses the digits on its keypad. */
    public static DialerBottomSheetFragment dialer(Phone phone, String digits) {
        ContactFragment.instance.fab.performClick();
        // The sheet appears asynchronously after the click, so the instance is polled.
        if (!phone.until(() -> DialerBottomSheetFragment.currentInstance != null, 10000)) {
            throw new AssertionError("no dialer sheet");
        }
        DialerBottomSheetFragment sheet = DialerBottomSheetFragment.currentInstance;
        for (char digit : digits.toCharArray()) {
            // A digit with no matching key gives null here and fails with a NullPointerException.
            key(sheet.rootView, String.valueOf(digit)).performClick();
        }
        return sheet;
    }

    /**
     * This is a depth-first search through the view tree for the DialpadButton with this label. It
     * returns null when none is found.
     */
    private static View key(View view, String label) {
        if (view instanceof DialpadButton && label.equals(((DialpadButton) view).label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
