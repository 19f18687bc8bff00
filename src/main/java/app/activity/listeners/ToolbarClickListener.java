/*
 * Handles clicks on LinphoneActivity's toolbar and drawer controls, with the type code naming the
 * action. The actions are: refresh SIP registrations, open this app's system settings page, toggle
 * the drawer, open the profile editor, or, by default, go back.
 */
package app.activity.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.linphone.LinphoneActivity;
import org.linphone.core.Core;

import app.answering.EditUserProfileFragment;
import app.logging.AppUtils;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int type;
    public final LinphoneActivity activity;

    public ToolbarClickListener(LinphoneActivity linphoneActivity, int i) {
        this.type = i;
        this.activity = linphoneActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.type;
        LinphoneActivity linphoneActivity = this.activity;
        switch (i) {
            case 0:
                Core core = CallManager.getCore();
                if (core != null) {
                    // Refreshing is skipped when no core exists yet.
                    core.refreshRegisters();
                    return;
                }
                return;
            case 1:
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                // 268435456 is FLAG_ACTIVITY_NEW_TASK, so the system app-details screen opens in
                // its own task. The package URI selects this app.
                intent.addFlags(268435456);
                intent.setData(Uri.fromParts("package", linphoneActivity.getPackageName(), null));
                linphoneActivity.startActivity(intent);
                return;
            case 2:
                linphoneActivity.toggleDrawer();
                return;
            case 3:
                if (LinphoneActivity.drawerOpen) {
                    // The drawer is closed first, so the profile dialog is not shown over an open
                    // drawer. The dialog is added under the tag edit_user_profile_fragment.
                    linphoneActivity.closeDrawer();
                }
                EditUserProfileFragment editUserProfileFragment = new EditUserProfileFragment();
                editUserProfileFragment.show(linphoneActivity.getSupportFragmentManager(), "edit_user_profile_fragment");
                return;
            default:
                // The keyboard is hidden only when a view has focus, because its window token is
                // needed.
                if (linphoneActivity.getCurrentFocus() != null) {
                    ((InputMethodManager) linphoneActivity.getSystemService("input_method")).hideSoftInputFromWindow(linphoneActivity.getCurrentFocus().getWindowToken(), 0);
                }
                boolean k = linphoneActivity.getNavController().navigateUp();
                AppUtils.logDebugDetail("LinphoneActivity", "onClick: showBackIconOnToolbar");
                if (k) {
                    return;
                }
                // navigateUp returns false when the navigation graph has nothing to pop to, and
                // the activity's back handling takes over in that case.
                linphoneActivity.onBackPressed();
                return;
        }
    }
}
