// Part of the server stand-in (NsApiServer): reads a multipart/form-data body into its text
// fields and its files (by field name).
package server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

final class Multipart {
    private Multipart() {
    }

    static void parse(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (headersEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (name != null) {
                if (attribute(headers, "filename") != null) {
                    // Several parts may share one name under multipart/form-data, as when a form
                    // sends many files in one field, but this stub keeps only the last part for
                    // each name.
                    files.put(name, content);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + name + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int begin = at + name.length() + 3;
        return headers.substring(begin, headers.indexOf('"', begin));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
