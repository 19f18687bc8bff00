package events;

// The shrinker stored the screens' small state and level enums as ints (ordinal + 1, 0 for none);
// this gives back the ordinal that their switches test.

public final class CallEventType {
    private CallEventType() {
    }

    /** 1 gives 0, 2 gives 1, ...; 0 stands for a missing value, which a switch cannot take. */
    public static int ordinal(int value) {
        // A missing value fails here, just as a switch on a null enum would.
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }
}
