package app.cert;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ApiAvailabilityHandler extends A0.h_2 {
    public final d_2 availability;
    public final Context appContext;

    public ApiAvailabilityHandler(d_2 googleApiAvailability, Context context) {
        // Falls back to the main looper when built on a thread without one.
        Looper myLooper = Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper();
        this.availability = googleApiAvailability;
        // Receives only what 1; other codes are logged and ignored.
        super(myLooper);
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what != 1) {
            Log.w("GoogleApiAvailability", "Don't know how to handle this message: " + what);
            return;
        }
        int requiredVersion = e_2.a;
        d_2 googleApiAvailability = this.availability;
        Context context = this.appContext;
        int status = googleApiAvailability.b(context, requiredVersion);
        AtomicBoolean atomicBoolean = g_2.a;
        // Only statuses 1, 2, 3 and 9 produce a notification; all others return silently.
        if (status != 1 && status != 2 && status != 3 && status != 9) {
            return;
        }
        Intent intent = googleApiAvailability.a(status, context, "n");
        // 201326592 combines FLAG_IMMUTABLE and FLAG_UPDATE_CURRENT.
        googleApiAvailability.f(context, status, intent == null ? null : PendingIntent.getActivity(context, 0, intent, 201326592));
    }
}
