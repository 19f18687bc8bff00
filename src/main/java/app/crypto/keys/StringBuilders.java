package app.crypto.keys;

/**
 * Small helpers that start and join strings.
 */
public final class StringBuilders {

    private StringBuilders() {
    }

    /** A new builder that starts with the given text. */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
