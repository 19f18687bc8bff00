// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

public interface LoggingServiceListener {
    void onLogMessageWritten(LoggingService logService, String domain, LogLevel level, String message);
}
