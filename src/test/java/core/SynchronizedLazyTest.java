package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * Checks that SynchronizedLazy runs its initializer until it first succeeds and never again. The
 * first call throws, the second stores the value, and the third read reuses it, so the counter
 * ends at 2; toString and isInitialized are checked before and after.
 */
public class SynchronizedLazyTest {

    @Test
    public void initializerRunsOnceAndAFailedRunIsRetried() {
        AtomicInteger calls = new AtomicInteger();
        SynchronizedLazy lazy = new SynchronizedLazy(() -> {
            if (calls.incrementAndGet() == 1) {
                throw new IllegalStateException("not yet");
            }
            return "sip:1001@pbx";
        });
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        // The initializer's exception reaches the caller and leaves the value unset, so the next
        // getValue runs the initializer again.
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertFalse(lazy.isInitialized());

        assertEquals("sip:1001@pbx", lazy.getValue());
        assertEquals("sip:1001@pbx", lazy.getValue());
        assertEquals(2, calls.get());
        assertTrue(lazy.isInitialized());
        assertEquals("sip:1001@pbx", lazy.toString());
    }
}
