package app.crypto.keys;

/**
 * Small helpers that start and join strings.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    /** A new builder that starts with the given text. */
    /** The prefix followed by the number, e.g. ("requestType: ", 4) gives "requestType: 4". */
    public static String format(String prefix, int value) {
        // Plain concatenation keeps the sign, e.g. ("x", -1) gives "x-1".
        return prefix + value;
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /** The name of a list screen's load state, kept as ordinal + 1 (1 EMPTY, 2 LOADING, 3 LOADED). */
    public static String stateName(int state) {
        // Any value outside 1..3, including 0, gives the text "null", not a null reference.
        switch (state) {
            case 1:
                return "EMPTY";
            case 2:
                return "LOADING";
            case 3:
                return "LOADED";
            default:
                return "null";
        }
    }
}
