/*
 * Checks how AbstractLogger turns its level methods into logRaw calls. RecordingLogger keeps each
 * level and argument array and enables only debug and error. In each call the format string comes
 * last, after the arguments.
 */
package app.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractLoggerTest {

    /** Records what reaches logRaw; only debug and error are switched on. */
    static final class RecordingLogger extends AbstractLogger {
        final List<Object[]> args = new ArrayList<>();
        final List<Integer> levels = new ArrayList<>();

        @Override public void logRaw(int level, Object[] raw) { levels.add(level); args.add(raw); }
        @Override public boolean isVerboseEnabled() { return false; }
        @Override public boolean isTraceEnabled() { return false; }
        @Override public boolean isDebugEnabled() { return true; }
        @Override public boolean isInfoEnabled() { return false; }
        @Override public boolean isErrorEnabled() { return true; }
        @Override public void warn(Object arg, String format) { }
        @Override public void warn(Object arg1, Object arg2, String format) { }
    }

    @Test
    public void trailingThrowableIsLeftOutAndDisabledLevelsAreDropped() {
        RecordingLogger logger = new RecordingLogger();
        // The IOException is the last argument before the format, so it is expected to be left
        // out, leaving just "a".
        logger.debug("a", new IOException("x"), "{} {}");
        logger.error("a", "b", "{} {}");
        // Info is switched off, so this call never reaches logRaw.
        logger.info("c", "{}");
        // A debug call with only a format still reaches logRaw, but with a null argument array
        // rather than an empty one.
        logger.debug("{}");
        // Debug arrives as level 4 and error as level 5. The dropped info call adds nothing
        // between them.
        assertEquals(List.of(4, 5, 4), logger.levels);
        assertArrayEquals(new Object[] {"a"}, logger.args.get(0));
        assertArrayEquals(new Object[] {"a", "b"}, logger.args.get(1));
        assertNull(logger.args.get(2));
    }
}
