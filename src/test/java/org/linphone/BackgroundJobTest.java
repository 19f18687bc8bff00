/*
 * Drives one signed-in phone through a lifecycle and checks the SIP account's registration state
 * after each step. The push token is supplied as a system property before launch, and the test
 * then finds it in the server's push store. Network loss and return are faked by swapping the
 * shadow connectivity manager's active network and broadcasting the connectivity action. Leaving
 * and reopening the app are checked through the foreground service's static instance and
 * Robolectric's record of stopped services. The phone field is shared with the teardown, so
 * whatever the test opened is closed even after a failed assertion.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;


import app.activity.listeners.CallManager;

import com.lanralin.snapmobileandroid.SyncForegroundService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.RegistrationState;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;

import server.Phone;
import server.Store;

/**
 * After the login the device's push token is registered on the server; losing the network
 * drops the SIP registration and regaining it registers again; leaving the app starts the
 * background service that unregisters, and coming back stops it and registers again.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {
    private Phone phone;

    @After
    public void close() {
        // Cleared so that no later test in the same JVM launches with this token.
        System.clearProperty("firebase.messaging.token");
        // The field stays null when construction or launch throws before the assignment.
        if (phone != null) {
            phone.close();
        }
    }

    /**
     * Read fresh on every call, so the polls in until() see each state change as it happens.
     */
    private RegistrationState registration() {
        return CallManager.getCore().getDefaultAccount().getState();
    }

    private void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the detailed and the coarse state follow the flag, on a Wi-Fi network of subtype 0
        // that is marked available.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Changing the shadow alone notifies no receiver; the broadcast is what makes the app
        // react.
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void pushTokenNetworkAndBackgroundKeepTheRegistrationInStep() throws Exception {
        System.setProperty("firebase.messaging.token", "fcm-token-1002");
        phone = new Phone().signedIn("1002@example.test").launch();
        // until() polls the condition for at most the given number of milliseconds and returns
        // whether it was met.
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity && registration() == RegistrationState.Ok, 20000));
        // The push registration arrives after the login, so the store is polled rather than read
        // once.
        assertTrue(phone.until(() -> !phone.server.store.read("push", Map.of("device_token", "fcm-token-1002")).isEmpty(), 10000));
        assertEquals("sip:1002m@example.test", Store.text(phone.server.store.read("push", Map.of("device_token", "fcm-token-1002")).get(0), "device"));

        LinphoneActivity main = (LinphoneActivity) phone.current;
        network(false);
        assertTrue(phone.until(() -> registration() == RegistrationState.None, 5000));
        assertEquals(View.VISIBLE, main.offlineView.getVisibility());
        network(true);
        assertTrue(phone.until(() -> registration() == RegistrationState.Ok, 5000));
        assertEquals(View.GONE, main.offlineView.getVisibility());

        phone.home();
        assertTrue(phone.until(() -> SyncForegroundService.instance != null && registration() == RegistrationState.Cleared, 10000));
        phone.reopen();
        assertTrue(phone.until(() -> registration() == RegistrationState.Ok, 10000));
        // Robolectric records stopService calls; the next one recorded must be for the foreground
        // service.
        Intent stopped = Shadows.shadowOf(phone.app).getNextStoppedService();
        assertEquals(SyncForegroundService.class.getName(), stopped.getComponent().getClassName());
    }
}
