/*
 * Logs every window focus change under a tag chosen by the screen number, then passes the focus
 * flag on to LinphoneService. Apart from the tag, each case makes the same two calls in the same
 * order. Screens 0 and 8 both log as DialerBottomSheetFragment. Screen 1 shares the AboutFragment
 * tag with every number outside 0 to 12.
 */
package addparticipants;

import android.view.ViewTreeObserver;

import org.linphone.LinphoneService;

import app.logging.AppUtils;

public final class WindowFocusLogger implements ViewTreeObserver.OnWindowFocusChangeListener
{
    public final int screen;

    public WindowFocusLogger(int i) {
        this.screen = i;
    }

    @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
    public void onWindowFocusChanged(boolean z) {
        switch (this.screen) {
            case 0:
                // The log line comes first, so it is written even if the service call after it
                // throws.
                AppUtils.logDebugDetail("DialerBottomSheetFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            case 1:
                AppUtils.logDebugDetail("AboutFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            case 2:
                AppUtils.logDebugDetail("AddGreetingFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            case 3:
                AppUtils.logDebugDetail("AnsweringRuleFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            case 4:
                AppUtils.logDebugDetail("AnsweringRuleInfoFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            case 5:
                AppUtils.logDebugDetail("EditUserProfileFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            case 6:
                AppUtils.logDebugDetail("GreetingsFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            case 7:
                AppUtils.logDebugDetail("PreferencesFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            case 8:
                AppUtils.logDebugDetail("DialerBottomSheetFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            case 9:
                AppUtils.logDebugDetail("AddContactFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            case 10:
                AppUtils.logDebugDetail("ContactDetailsFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            case 11:
                AppUtils.logDebugDetail("EditContactFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            // 12 is the highest screen number with its own tag.
            case 12:
                AppUtils.logDebugDetail("NewChatFrag", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
            // Any other number, including negative ones, ends up here and logs as AboutFragment,
            // the same tag as screen 1.
            default:
                AppUtils.logDebugDetail("AboutFragment", "hasFocus: " + z);
                LinphoneService.onWindowFocusChanged(z);
                return;
        }
    }
}
