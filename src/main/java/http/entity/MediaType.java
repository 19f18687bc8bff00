package http.entity;

import org.apache.http.NameValuePair;

import java.util.Locale;

/**
 * A MIME type with its parameters, as written in a Content-Type header of the greeting upload
 * (multipart/form-data with its boundary, or the type of one part).
 */
public final class MediaType {
    public final String mimeType;
    public final String charset;
    public final NameValuePair[] params;

    private MediaType(String mimeType, String charset, NameValuePair[] params) {
        this.mimeType = mimeType;
        this.charset = charset;
        this.params = params;
    }

    // A type may not hold the characters that separate header values.
    public static boolean isValidType(String type) {
        // Quotes, commas and semicolons would end the type early or start a parameter in the
        // output of toString.
        for (int i = 0; i < type.length(); i++) {
            char c = type.charAt(i);
            if (c == '"' || c == ',' || c == ';') {
                return false;
            }
        }
        return true;
    }

    public static MediaType parse(String mimeType, String charset) {
        return create(mimeType, charset, null);
    }

    public static MediaType create(String mimeType, NameValuePair[] params) {
        return create(mimeType, null, params);
    }

    private static MediaType create(String mimeType, String charset, NameValuePair[] params) {
        // Types are lower-cased with Locale.ROOT, so "Text/Plain" becomes "text/plain" whatever
        // the device language.
        String type = mimeType.toLowerCase(Locale.ROOT);
        // A blank type is rejected with the same message as one holding a reserved character.
        if (type.trim().isEmpty() || !isValidType(type)) {
            throw new IllegalArgumentException("MIME type may not contain reserved characters");
        }
        return new MediaType(type, charset, params);
    }

    @Override
    public String toString() {
        StringBuilder value = new StringBuilder(mimeType);
        // When parameters are present, charset is left out even if set. parse gives a charset
        // only, and create gives parameters only.
        if (params != null) {
            for (NameValuePair param : params) {
                value.append("; ").append(param.getName()).append('=').append(param.getValue());
            }
        } else if (charset != null) {
            value.append("; charset=").append(charset);
        }
        return value.toString();
    }
}
