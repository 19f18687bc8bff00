package app.settings;

// The SIP settings of the running core: its configuration file (.linphonerc sections such as
// "app"), its proxy configs, and the video policy.

import app.activity.listeners.CallManager;

import org.linphone.core.Config;
import org.linphone.core.Core;
import org.linphone.core.ProxyConfig;

public final class AccountSettings {
    private static final AccountSettings instance = new AccountSettings();

    private AccountSettings() {
    }

    public static AccountSettings getInstance() {
        return instance;
    }

    /**
     * Null before the call manager has a core, which every caller here checks.
     */
    public static Core getCore() {
        return CallManager.getCore();
    }

    /** The core's configuration, or null before the core exists. */
    public Config getConfig() {
        Core core = getCore();
        return core == null ? null : core.getConfig();
    }

    /** The proxy config at index n of the core's list, or null when there is none. */
    public static ProxyConfig getProxyConfig(int n) {
        Core core = getCore();
        if (core == null) {
            return null;
        }
        ProxyConfig[] proxyConfigs = core.getProxyConfigList();
        // An index out of range gives null rather than an exception.
        if (n < 0 || n >= proxyConfigs.length) {
            return null;
        }
        return proxyConfigs[n];
    }

    public static boolean isVideoAllowed() {
        Core core = getCore();
        // Video counts as allowed when either capture or display is enabled.
        return core != null && (core.isVideoCaptureEnabled() || core.isVideoDisplayEnabled());
    }

    /** True when the video policy accepts a remote video request without asking the user. */
    public static boolean shouldAutomaticallyAcceptVideoRequests() {
        Core core = getCore();
        return core != null && core.getVideoActivationPolicy().getAutomaticallyAccept();
    }
}
