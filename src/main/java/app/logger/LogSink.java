/*
 * Each logging method takes its one or two arguments first and the format last; debug also has a
 * format-only form. The is*Enabled checks let a caller skip building arguments for a level that is
 * off.
 */
package app.logger;

/**
 * A logger taking one or two arguments and a format, at levels from verbose to error.
 */
public interface LogSink {

    boolean isVerboseEnabled();

    boolean isTraceEnabled();

    boolean isDebugEnabled();

    boolean isInfoEnabled();

    boolean isErrorEnabled();

    void verbose(Object arg, String format);

    void verbose(Object arg1, Object arg2, String format);

    void trace(Object arg, String format);

    void trace(Object arg1, Object arg2, String format);

    void debug(String format);

    void debug(Object arg, String format);

    void debug(Object arg1, Object arg2, String format);

    void info(Object arg, String format);

    void info(Object arg1, Object arg2, String format);

    void warn(Object arg, String format);

    void warn(Object arg1, Object arg2, String format);

    void error(Object arg, String format);

    void error(Object arg1, Object arg2, String format);
}
