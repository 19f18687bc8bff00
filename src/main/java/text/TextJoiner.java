package text;

// Finishes a string built in a StringBuilder: appends a value and a closing text, and returns it.

public final class TextJoiner {
    private TextJoiner() {
    }

    /**
     * The builder itself is changed; a null value or suffix is appended as the text "null".
     */
    public static String join(StringBuilder builder, Object value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }
}
