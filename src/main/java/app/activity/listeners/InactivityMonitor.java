package app.activity.listeners;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.chat.tasks.ActivityActionRunnable;

import org.linphone.LinphoneService;

/**
 * Counts the app's resumed activities for the service; two seconds after the last one pauses, the
 * inactivity check (ActivityActionRunnable mode 3) puts the app in the background.
 */
public final class InactivityMonitor implements Application.ActivityLifecycleCallbacks {
    private static final long CHECK_DELAY_MS = 2000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ActivityActionRunnable lastChecker;

    public final LinphoneService service;
    public int activeCount;
    public boolean active;

    public InactivityMonitor(LinphoneService service) {
        this.service = service;
    }

    // The check that ran (or was cancelled) is forgotten.
    public static void reset() {
        lastChecker = null;
    }

    private void checkActivity() {
        synchronized (service) {
            if (activeCount == 0) {
                if (active) {
                    cancelChecker();
                    lastChecker = new ActivityActionRunnable(this);
                    handler.postDelayed(lastChecker, CHECK_DELAY_MS);
                }
            } else {
                active = true;
                cancelChecker();
            }
        }
    }

    private static void cancelChecker() {
        if (lastChecker != null) {
            // A check already posted sees the flag and only resets.
            lastChecker.enabled = true;
            handler.removeCallbacks(lastChecker);
            lastChecker = null;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activeCount++;
        checkActivity();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activeCount > 0) {
            activeCount--;
        }
        checkActivity();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
