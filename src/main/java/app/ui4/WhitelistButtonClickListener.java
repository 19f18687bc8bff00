/*
 * A click listener whose behavior depends on kind. Kind 0 finds and invokes a named
 * android:onClick method on the view's context chain. Kinds 1 and 2 place a call and dismiss a
 * dialog. Any other kind, including the 3 set by the checkbox constructor, may save a power-saver
 * flag and then starts the given intent. The Object fields take different types per kind, so each
 * constructor must pair kind with matching values.
 */
package app.ui4;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.linphone.LinphoneActivity;
import org.linphone.core.Address;

import app.activity.listeners.CallManager;
import app.callhistory.Contact;
import app.model.ContactAddress;
import app.logging.AppUtils;
import app.settings.AccountSettings;
import app.util.CallIdMapper;

public final class WhitelistButtonClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final Object arg;
    /**
     * Not final because kind 0 stores here the context where the method was found. For kind 0,
     * extra caches the resolved Method.
     */
    public Object context;
    public Object extra;
    public final Object source;

    public WhitelistButtonClickListener(Object context, Object source, Object arg, Object extra, int kind) {
        this.kind = kind;
        this.context = context;
        this.source = source;
        this.arg = arg;
        this.extra = extra;
    }

    public WhitelistButtonClickListener(android.widget.CheckBox checkBox, LinphoneActivity linphoneActivity, Intent intent, Dialog dialog) {
        this.kind = 3;
        this.source = checkBox;
        this.context = linphoneActivity;
        this.arg = intent;
        this.extra = dialog;
    }

    /**
     * Leaves context and extra null so that the first click resolves them.
     */
    public WhitelistButtonClickListener(View view, String methodName) {
        this.kind = 0;
        this.source = view;
        this.arg = methodName;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        Object arg = this.arg;
        Object source = this.source;
        switch (kind) {
            case 0:
                // Resolve the android:onClick handler on the first matching context and cache it.
                if (((Method) this.extra) == null) {
                    View sourceView = (View) source;
                    Context context = sourceView.getContext();
                    // Walks from the view's context through ContextWrapper base contexts, skipping
                    // restricted ones. It stops at the first method named arg that takes one View.
                    // If a context that is not a wrapper is reached without a match, it throws,
                    // naming the view class and, unless the id is -1, its resource entry name.
                    while (true) {
                        if (context == null) {
                            int id = sourceView.getId();
                            throw new IllegalStateException("Could not find method " + ((String) arg) + "(View) in a parent or ancestor Context for android:onClick attribute defined on view " + sourceView.getClass() + (id == -1 ? "" : " with id '" + sourceView.getContext().getResources().getResourceEntryName(id) + "'"));
                        }
                        if (!context.isRestricted()) {
                            try {
                                // getMethod sees only public methods, inherited ones included. A
                                // miss raises NoSuchMethodException, which is swallowed so the
                                // walk continues.
                                Method method = context.getClass().getMethod((String) arg, View.class);
                                if (method != null) {
                                    this.extra = method;
                                    this.context = context;
                                    break;
                                }
                            } catch (NoSuchMethodException unused) {
                            }
                        }
                        if (context instanceof ContextWrapper) {
                            context = ((ContextWrapper) context).getBaseContext();
                        } else {
                            context = null;
                        }
                    }
                }
                // Reflection failures are rethrown as IllegalStateException with the cause
                // attached.
                try {
                    ((Method) this.extra).invoke((Context) this.context, view);
                    return;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Could not execute non-public method for android:onClick", e);
                } catch (InvocationTargetException e2) {
                    throw new IllegalStateException("Could not execute method for android:onClick", e2);
                }
            case 1:
                SharedPreferences sharedPreferences = (SharedPreferences) source;
                // When the stored call_prompt_disabled flag is true (it defaults to false),
                // calltype.enable is written as 1. Then the dialog closes and the user part of the
                // address is called.
                if (CallIdMapper.getBoolean(sharedPreferences, "call_prompt_disabled", false)) {
                    sharedPreferences.edit().putInt("calltype.enable", 1).apply();
                }
                ((androidx.appcompat.app.AlertDialog) arg).dismiss();
                ((CallManager) this.context).callUser(Contact.extractUser(((Address) this.extra).asStringUriOnly()));
                return;
            case 2:
                CallManager callManager = CallManager.getInstance();
                Address address = (Address) source;
                String asStringUriOnly = address.asStringUriOnly();
                ContactAddress contactAddress = (ContactAddress) arg;
                // Uses the contact's display name when a contact is supplied, otherwise the
                // address username. The dialog is dismissed only after placeCall returns.
                callManager.placeCall(asStringUriOnly, contactAddress != null ? contactAddress.displayName : address.getUsername(), true);
                ((Dialog) this.extra).dismiss();
                return;
            default:
                AppUtils.logWarn("[Hacks] Power saver detected, user is going to settings :)");
                // The flag is saved only when the checkbox is ticked. If starting the activity
                // fails, the exception is printed and the dialog is still dismissed.
                if (((android.widget.CheckBox) source).isChecked()) {
                    AccountSettings.getInstance().getConfig().setBool("app", "android_power_saver_dialog", true);
                }
                try {
                    ((Context) this.context).startActivity((Intent) arg);
                } catch (Exception e3) {
                    e3.printStackTrace();
                }
                ((Dialog) this.extra).dismiss();
                return;
        }
    }
}
