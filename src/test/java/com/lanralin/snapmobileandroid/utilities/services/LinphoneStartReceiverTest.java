/*
 * Checks that the boot-completed broadcast turns registration on for the core's default account.
 * The test starts CallManager's core, adds an account whose params have registration off, then
 * sends ACTION_BOOT_COMPLETED. It idles the main looper so that the app's receiver runs before the
 * checks.
 */
package com.lanralin.snapmobileandroid.utilities.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.activity.listeners.CallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.Account;
import org.linphone.core.AccountParams;
import org.linphone.core.Core;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LinphoneStartReceiverTest {

    @Test
    public void bootTurnsRegistrationOnForTheDefaultAccount() {
        Context context = RuntimeEnvironment.getApplication();
        CallManager.createAndStart(context, true);
        Core core = CallManager.getCore();
        AccountParams params = core.createAccountParams();
        params.setIdentityAddress(core.interpretUrl("sip:101@example.com"));
        params.setRegisterEnabled(false);
        Account account = core.createAccount(params);
        core.addAccount(account);

        // setPackage limits the broadcast to the app's own package, so it reaches the app's
        // receiver.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.getPackageName()));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The params object built above is expected to still say off. The change is read from the
        // default account's current params, not from the object passed to createAccount.
        assertFalse(params.isRegisterEnabled());
        assertTrue(core.getDefaultAccount().getParams().isRegisterEnabled());
    }
}
