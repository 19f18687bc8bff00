/*
 * Tests StackTraceCompressor on traces made of frames that differ only in method name, so
 * comparing arrays compares the names in order.
 */
package app.call.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StackTraceCompressorTest {

    private static StackTraceElement frame(String method) {
        return new StackTraceElement("app.Sample", method, "Sample.java", 1);
    }

    private static StackTraceElement[] frames(String... methods) {
        StackTraceElement[] trace = new StackTraceElement[methods.length];
        for (int i = 0; i < methods.length; i++) {
            trace[i] = frame(methods[i]);
        }
        return trace;
    }

    @Test
    public void middleOutKeepsBothEnds() {
        String[] names = new String[20];
        for (int i = 0; i < names.length; i++) {
            names[i] = "m" + i;
        }
        // With 20 frames and arguments 5 and 2, the result keeps 5 frames: the last 2 and the
        // first 5 - 2 = 3.
        StackTraceElement[] trimmed = new StackTraceCompressor(5, 2).compress(frames(names));
        assertArrayEquals(frames("m0", "m1", "m2", "m18", "m19"), trimmed);
    }

    @Test
    public void middleOutLeavesAShortTraceAlone() {
        StackTraceElement[] trace = frames("a", "b", "c");
        // A trace of 3 frames fits within the limit of 5 and comes back as the very same array.
        assertSame(trace, new StackTraceCompressor(5, 2).compress(trace));
    }

    @Test
    public void repeatsAreCutToTheLimit() {
        StackTraceElement[] trace = frames("a", "b", "a", "b", "a", "b", "c");
        // The pair a, b repeats three times. A first argument of 1 cuts it to one copy and 2 cuts
        // it to two, while the trailing c stays.
        assertArrayEquals(frames("a", "b", "c"), new StackTraceCompressor(1, 0).compress(trace));
        assertArrayEquals(frames("a", "b", "a", "b", "c"), new StackTraceCompressor(2, 0).compress(trace));
    }
}
