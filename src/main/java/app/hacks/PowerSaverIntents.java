/*
 * Holds a fixed list of explicit Intents, built once when the class loads. Each Intent names
 * exactly one activity by package and class name, so resolving or starting it targets that screen
 * and nothing else.
 */
package app.hacks;

// Settings screens of device makers' power savers, where the user can let the app run in the
// background; the registration listener offers the ones that exist on the device.

import android.content.ComponentName;
import android.content.Intent;

import java.util.Arrays;
import java.util.List;

public final class PowerSaverIntents {
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException. Some packages appear twice with different activity names, as
     * separate entries. The Intents are shared static objects, so flags a caller adds stay on them
     * for every later user.
     */
    public static final List<Intent> intents = Arrays.asList(
            screen("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            screen("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
            screen("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            screen("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
            screen("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            screen("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
            screen("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
            screen("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
            screen("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
            screen("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            screen("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
            screen("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"),
            screen("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity"));

    private static Intent screen(String packageName, String activityName) {
        // setComponent returns the same Intent, so it is built and returned in one expression,
        // with no action or flags set.
        return new Intent().setComponent(new ComponentName(packageName, activityName));
    }

    /**
     * Private because the class only holds the static list.
     */
    private PowerSaverIntents() {
    }
}
