// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static Factory instance;
    private final LoggingService loggingService = new LoggingService();
    private LogCollectionState logCollectionState = LogCollectionState.Disabled;

    public static synchronized Factory instance() {
        if (instance == null) {
            instance = new Factory();
        }
        return instance;
    }

    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core(configPath, factoryConfigPath, context);
    }

    /** Null when the text is not a SIP address. */
    public Address createAddress(String address) {
        return Address.parse(address);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, userid, passwd, ha1, realm, domain);
    }

    public LoggingService getLoggingService() {
        return loggingService;
    }

    /** Debug mode lets every level through, under the given log tag; otherwise messages and above. */
    public void setDebugMode(boolean enable, String tag) {
        loggingService.setDomain(tag);
        loggingService.setLogLevel(enable ? LogLevel.Debug : LogLevel.Message);
    }

    public void enableLogCollection(LogCollectionState state) {
        // Only remembered: no logs are collected, unlike the SDK.
        logCollectionState = state;
    }
}
