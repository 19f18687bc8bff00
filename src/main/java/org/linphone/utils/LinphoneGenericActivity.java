package org.linphone.utils;

import app.activity.listeners.CallManager;

import android.os.Bundle;

import app.calllog2.ThemedActivity;

import org.linphone.LinphoneLauncherActivity;
import org.linphone.LinphoneService;

public class LinphoneGenericActivity extends ThemedActivity {
    // If the service or the call manager is not ready, hand the intent over to the launcher activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!LinphoneService.isReady() || !CallManager.isReady()) {
            // Finishes first, then forwards the same intent with its extras, retargeted to the
            // launcher. Subclass onCreate code after super still runs.
            finish();
            startActivity(getIntent().setClass(this, LinphoneLauncherActivity.class));
        }
    }
}
