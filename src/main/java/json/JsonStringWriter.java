/*
 * Walks the chars once, copying each run of unchanged chars with one ranged writeUtf8 call and
 * writing a short escape where one is due; writeString drives the scan and asks replacementFor
 * only about ASCII chars.
 */
package json;

// Writes a string as a quoted JSON string literal, escaping quotes, backslashes, control
// characters and the line/paragraph separators.

import java.io.IOException;

import okio.BufferedSink;

public final class JsonStringWriter {
    private JsonStringWriter() {
    }

    public static void writeString(BufferedSink sink, String value) throws IOException {
        sink.writeByte('"');
        // last is the first index not yet written: for a"b, index 1 flushes a, writes the escaped
        // quote and sets last to 2, and the tail b goes out after the loop.
        int last = 0;
        int length = value.length();
        for (int i = 0; i < length; i++) {
            char c = value.charAt(i);
            String replacement;
            if (c < 128) {
                replacement = replacementFor(c);
                if (replacement == null) {
                    continue;
                }
            } else if (c == '\u2028') {
                replacement = "\\u2028";
            } else if (c == '\u2029') {
                replacement = "\\u2029";
            } else {
                // Other non-ASCII chars stay in the run; escapes fall only on ASCII chars or
                // U+2028 and U+2029, so a surrogate pair is never split between writes.
                continue;
            }
            if (last < i) {
                sink.writeUtf8(value, last, i);
            }
            sink.writeUtf8(replacement);
            last = i + 1;
        }
        if (last < length) {
            sink.writeUtf8(value, last, length);
        }
        sink.writeByte('"');
    }

    private static String replacementFor(char c) {
        switch (c) {
            case '"':
                return "\\\"";
            case '\\':
                return "\\\\";
            case '\t':
                return "\\t";
            case '\b':
                return "\\b";
            case '\n':
                return "\\n";
            case '\r':
                return "\\r";
            case '\f':
                return "\\f";
            default:
                // Other control chars take the six-char hex form, e.g. 0x01 becomes a backslash
                // followed by u0001; DEL and printable ASCII return null and are copied as they
                // are.
                return c < 0x20 ? String.format("\\u%04x", (int) c) : null;
        }
    }
}
