// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the SDK's log lines (org.linphone.core.tools.Log) to its listeners. */
public class LoggingService {
    private final List<LoggingServiceListener> listeners = new CopyOnWriteArrayList<>();
    private String domain = "linphone";
    private LogLevel logLevel = LogLevel.Message;

    LoggingService() {
    }

    public void addListener(LoggingServiceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(LoggingServiceListener listener) {
        listeners.remove(listener);
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setLogLevel(LogLevel level) {
        this.logLevel = level;
    }

    /** Lines below the log level are dropped. */
    public void write(LogLevel level, String message) {
        if (level.ordinal() < logLevel.ordinal()) {
            return;
        }
        for (LoggingServiceListener listener : listeners) {
            listener.onLogMessageWritten(this, domain, level, message);
        }
    }
}
