package stacktrace;

/**
 * A rule that shortens a stack trace before it is reported.
 */
public interface StackTraceTrimmer {
    /**
     * Takes the whole trace and returns the elements to report.
     */
    StackTraceElement[] compress(StackTraceElement[] trace);
}
