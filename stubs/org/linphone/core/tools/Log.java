// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core.tools;

import org.linphone.core.Factory;
import org.linphone.core.LogLevel;

public final class Log {
    private Log() {
    }

    public static void i(Object... objects) {
        Factory.instance().getLoggingService().write(LogLevel.Message, join(objects));
    }

    public static void w(Object... objects) {
        Factory.instance().getLoggingService().write(LogLevel.Warning, join(objects));
    }

    public static void e(Object... objects) {
        Factory.instance().getLoggingService().write(LogLevel.Error, join(objects));
    }

    private static String join(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            sb.append(o instanceof Throwable ? android.util.Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}
