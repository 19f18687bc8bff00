/*
 * Handles the buttons of LinphoneActivity's permission and contact dialogs, with the type code
 * naming the dialog and button. The permission screens run as a chain: contacts, then Gravatar,
 * then Bluetooth, then notifications, then finishPermissionFlow. Each handler records the answer
 * in the activity's preferences and opens the next dialog whose flag is unset and whose permission
 * is missing. Types 8 and 10 instead discard or save contact edits, and 9 and unknown types do
 * nothing.
 */
package app.activity.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanralin.snapmobileandroid.fragments.tabs.details.AddContactFragment;
import com.lanralin.snapmobileandroid.fragments.tabs.details.EditContactFragment;

import org.linphone.LinphoneActivity;

import app.callhistory.ServerContact;
import app.callhistory.UserSession;
import app.calllog.ContactFragment;
import app.domain.DomainManager;
import app.permissions.BluetoothSupport;
import app.util.CallIdMapper;

public final class PermissionDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final LinphoneActivity activity;

    public PermissionDialogClickListener(LinphoneActivity linphoneActivity, int i) {
        this.type = i;
        this.activity = linphoneActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.type;
        LinphoneActivity linphoneActivity = this.activity;
        switch (i2) {
            case 0:
                linphoneActivity.showSnackbar(-1, linphoneActivity.getString(2131952544));
                // Declining contacts stores false under "Phone Contacts Permission". The Gravatar
                // dialog comes next only if it has not been answered and the session enables
                // Gravatar.
                linphoneActivity.preferences.edit().putBoolean("Phone Contacts Permission", false).apply();
                if (!CallIdMapper.getBoolean(linphoneActivity.preferences, "Gravitar Permission", false) && UserSession.instance.gravatarEnabled) {
                    linphoneActivity.showGravatarPermissionDialog();
                    return;
                }
                // A step is skipped once its "dialog shown" flag is set or its permission is
                // already granted. The Bluetooth dialog comes first, then notifications, and the
                // flow finishes when both are settled. Cases 2 and 3 end with the same sequence.
                if (CallIdMapper.getBoolean(linphoneActivity.preferences, "bluetooth_permission_dialog_shown", false) || BluetoothSupport.hasBluetoothPermission(linphoneActivity)) {
                    if (CallIdMapper.getBoolean(linphoneActivity.preferences, "notifications_dialog_shown", false) || BluetoothSupport.hasNotificationPermission(linphoneActivity)) {
                        linphoneActivity.finishPermissionFlow();
                        return;
                    } else {
                        linphoneActivity.showNotificationsPermissionDialog();
                        return;
                    }
                }
                linphoneActivity.showBluetoothPermissionDialog();
                return;
            case 1:
                // The contacts permissions are requested with request code 5, and only when
                // READ_CONTACTS is not granted (0 is PERMISSION_GRANTED). If it is already
                // granted, nothing happens and the chain does not move on here.
                if (ContextCompat.checkSelfPermission(linphoneActivity, "android.permission.READ_CONTACTS") != 0) {
                    ActivityCompat.requestPermissions(linphoneActivity, new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"}, 5);
                    return;
                }
                return;
            case 2:
                linphoneActivity.showSnackbar(0, linphoneActivity.getString(2131952141));
                // Declining turns the Gravatar setting off, but "Gravitar Permission" is still set
                // true, which records that the question was answered, not that it was accepted.
                PreferenceManager.getDefaultSharedPreferences(linphoneActivity).edit().putBoolean("gravitar.enable", false).apply();
                linphoneActivity.preferences.edit().putBoolean("Gravitar Permission", true).apply();
                if (CallIdMapper.getBoolean(linphoneActivity.preferences, "bluetooth_permission_dialog_shown", false) || BluetoothSupport.hasBluetoothPermission(linphoneActivity)) {
                    if (CallIdMapper.getBoolean(linphoneActivity.preferences, "notifications_dialog_shown", false) || BluetoothSupport.hasNotificationPermission(linphoneActivity)) {
                        linphoneActivity.finishPermissionFlow();
                        return;
                    } else {
                        linphoneActivity.showNotificationsPermissionDialog();
                        return;
                    }
                }
                linphoneActivity.showBluetoothPermissionDialog();
                return;
            case 3:
                // Accepting turns the Gravatar setting on and records the answer. When contacts
                // are shown, it starts the refresh spinner and refetches server contacts before
                // reloading avatars.
                PreferenceManager.getDefaultSharedPreferences(linphoneActivity).edit().putBoolean("gravitar.enable", true).apply();
                linphoneActivity.preferences.edit().putBoolean("Gravitar Permission", true).apply();
                if (UserSession.shouldShowContacts(linphoneActivity)) {
                    ContactFragment contactFragment = ContactFragment.instance;
                    // The spinner change is posted to the refresh view, so it runs on that view's
                    // message queue. The contact fetch only runs while the fragment is attached to
                    // a context.
                    contactFragment.swipeRefresh.post(() -> contactFragment.swipeRefresh.setRefreshing(true));
                    if (contactFragment.getContext() != null) {
                        ServerContact serverContact = ServerContact.getInstance();
                        Context context = contactFragment.getContext();
                        DomainManager.getInstance();
                        serverContact.fetchServerContacts(context, DomainManager.residential);
                    }
                }
                linphoneActivity.reloadAvatars();
                if (CallIdMapper.getBoolean(linphoneActivity.preferences, "bluetooth_permission_dialog_shown", false) || BluetoothSupport.hasBluetoothPermission(linphoneActivity)) {
                    if (CallIdMapper.getBoolean(linphoneActivity.preferences, "notifications_dialog_shown", false) || BluetoothSupport.hasNotificationPermission(linphoneActivity)) {
                        linphoneActivity.finishPermissionFlow();
                        return;
                    } else {
                        linphoneActivity.showNotificationsPermissionDialog();
                        return;
                    }
                }
                linphoneActivity.showBluetoothPermissionDialog();
                return;
            case 4:
                // Declining Bluetooth only marks the dialog as shown before moving on to
                // notifications.
                linphoneActivity.preferences.edit().putBoolean("bluetooth_permission_dialog_shown", true).apply();
                if (CallIdMapper.getBoolean(linphoneActivity.preferences, "notifications_dialog_shown", false) || BluetoothSupport.hasNotificationPermission(linphoneActivity)) {
                    linphoneActivity.finishPermissionFlow();
                    return;
                } else {
                    linphoneActivity.showNotificationsPermissionDialog();
                    return;
                }
            case 5:
                linphoneActivity.preferences.edit().putBoolean("bluetooth_permission_dialog_shown", true).apply();
                // BLUETOOTH_CONNECT is a runtime permission only from API 31, where it is
                // requested with code 6. On older versions the branch just returns, and this
                // handler does not continue the chain.
                if (Build.VERSION.SDK_INT >= 31) {
                    ActivityCompat.requestPermissions(linphoneActivity, new String[]{"android.permission.BLUETOOTH_CONNECT"}, 6);
                    return;
                }
                return;
            case 6:
                linphoneActivity.preferences.edit().putBoolean("notifications_dialog_shown", true).apply();
                // Declining notifications marks the dialog as shown and ends the permission flow.
                linphoneActivity.finishPermissionFlow();
                return;
            case 7:
                linphoneActivity.preferences.edit().putBoolean("notifications_dialog_shown", true).apply();
                // POST_NOTIFICATIONS is requested only on API 33 and later, also with code 6.
                // finishPermissionFlow is called right away, without waiting for the user's
                // answer.
                if (Build.VERSION.SDK_INT >= 33) {
                    ActivityCompat.requestPermissions(linphoneActivity, new String[]{"android.permission.POST_NOTIFICATIONS"}, 6);
                }
                linphoneActivity.finishPermissionFlow();
                return;
            case 8:
                // Discarding edits clears both pending-change flags before navigating back, so the
                // back press is not stopped by unsaved-change state.
                EditContactFragment.sContactsChanged = false;
                AddContactFragment.pendingFlag = false;
                linphoneActivity.onBackPressed();
                return;
            case 9:
            default:
                return;
            case 10:
                ((EditContactFragment) linphoneActivity.currentFragment()).saveContact();
                return;
        }
    }
}
