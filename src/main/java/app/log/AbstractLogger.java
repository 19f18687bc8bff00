/*
 * Base logger that maps each level method onto one abstract sink, logRaw, once the matching
 * is*Enabled check passes. Levels are numbered verbose 1, trace 2, info 3, debug 4 and error 5.
 * Single-argument calls pass a one-element array, and two-argument calls go through logEntry. The
 * format string is not forwarded to logRaw.
 */
package app.log;

import core.FailureResult;

import app.logger.LogSink;

import java.io.Serializable;

public abstract class AbstractLogger implements Serializable, LogSink {

    /**
     * Receives the level number and the argument values; args is null when it comes from
     * debug(String).
     */
    public abstract void logRaw(int level, Object[] args);

    /**
     * Returns the exception held by a FailureResult; any other object, including null, yields
     * null.
     */
    public static final Throwable getThrowable(Object result) {
        if (result instanceof FailureResult) {
            return ((FailureResult) result).exception;
        }
        return null;
    }

    @Override
    public void verbose(Object arg1, Object arg2, String format) {
        if(isVerboseEnabled()) {
            logEntry(1, format, arg1, arg2);
        }
    }

    @Override
    public void verbose(Object arg, String format) {
        if(isVerboseEnabled()) {
            logRaw(1, new Object[]{arg});
        }
    }

    @Override
    public void debug(String format) {
        if(isDebugEnabled()) {
            // No arguments exist here, so null rather than an empty array reaches logRaw.
            logRaw(4, null);
        }
    }

    @Override
    public void debug(Object arg, String format) {
        if(isDebugEnabled()) {
            logRaw(4, new Object[]{arg});
        }
    }

    @Override
    public void debug(Object arg1, Object arg2, String format) {
        if (isDebugEnabled()) {
            logEntry(4, format, arg1, arg2);
        }
    }

    @Override
    public void info(Object arg, String format) {
        if(isInfoEnabled()) {
            logRaw(3, new Object[]{arg});
        }
    }

    @Override
    public void info(Object arg1, Object arg2, String format) {
        if(isInfoEnabled()) {
            logEntry(3, format, arg1, arg2);
        }
    }

    @Override
    public void trace(Object arg, String format) {
        if(isTraceEnabled()) {
            logRaw(2, new Object[]{arg});
        }
    }

    @Override
    public void trace(Object arg1, Object arg2, String format) {
        if(isTraceEnabled()) {
            logEntry(2, format, arg1, arg2);
        }
    }

    @Override
    public void error(Object arg, String format) {
        if(isErrorEnabled()) {
            logRaw(5, new Object[]{arg});
        }
    }

    @Override
    public void error(Object arg1, Object arg2, String format) {
        if(isErrorEnabled()) {
            logEntry(5, format, arg1, arg2);

        }
    }

    /**
     * Example: logEntry(5, f, "x", new IOException()) calls logRaw(5, {"x"}), while logEntry(5, f,
     * "x", "y") calls logRaw(5, {"x", "y"}).
     */
    public void logEntry(int level, String format, Object arg1, Object arg2) {
        // a trailing Throwable is not passed on as an argument
        if (arg2 instanceof Throwable) {
            Object[] containRawLog = new Object[1];
            containRawLog[0] = arg1;
            logRaw(level, containRawLog);
        } else {
            Object[] containRawLog = new Object[2];
            containRawLog[0] = arg1;
            containRawLog[1] = arg2;
            logRaw(level, containRawLog);
        }
    }
}
