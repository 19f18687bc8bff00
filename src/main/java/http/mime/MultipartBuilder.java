package http.mime;

import http.entity.MediaType;
import http.mime.content.FileRequestBody;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the fields and files of a multipart/form-data upload, in the order they are added.
 */
public final class MultipartBuilder {
    // The characters a random boundary is made of.
    public static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    public List parts;

    public void addFormField(String name, String value) {
        // The bytes are taken once, so contentLength and writeTo always agree. Characters outside
        // ISO-8859-1 are sent as '?'.
        byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
        // A text field is a part whose body is its text, sent as text/plain.
        addPart(name, new FileRequestBody(null, MediaType.parse("text/plain", "ISO-8859-1"), null) {
            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public void writeTo(OutputStream out) throws java.io.IOException {
                out.write(bytes);
            }
        });
    }

    public void addPart(String name, FileRequestBody body) {
        // The list is created with the first part, so parts stays null for a builder with nothing
        // added.
        if (parts == null) {
            parts = new ArrayList();
        }
        parts.add(new MultipartPart(name, body));
    }
}
