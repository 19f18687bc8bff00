/*
 * Serialises the parts collected by MultipartBuilder into an OutputStream in multipart/form-data
 * layout.
 */
package http.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * A multipart/form-data body: every part framed by the boundary, with its disposition and type
 * headers. writeTo without content writes the framing only, which gives the length of the rest.
 */
public final class MultipartBody {
    private static final byte[] CRLF = {'\r', '\n'};
    public final String boundary;
    public final List parts;

    public MultipartBody(String boundary, List parts) {
        this.boundary = boundary;
        this.parts = parts;
    }

    public void writeTo(OutputStream out, boolean writeContent) throws IOException {
        for (Object item : parts) {
            MultipartPart part = (MultipartPart) item;
            // Each part is framed as --boundary, CRLF, its two header lines, a blank line, the
            // content and a CRLF. The list ends with --boundary-- and a CRLF.
            write(out, "--" + boundary);
            out.write(CRLF);
            String disposition = "Content-Disposition: form-data; name=\"" + part.name + "\"";
            // Parts without a file name, such as text fields, carry only the name attribute.
            if (part.body.fileName != null) {
                disposition += "; filename=\"" + part.body.fileName + "\"";
            }
            write(out, disposition);
            out.write(CRLF);
            // The type is written through MediaType.toString, for example "text/plain;
            // charset=ISO-8859-1".
            write(out, "Content-Type: " + part.body.type);
            out.write(CRLF);
            out.write(CRLF);
            if (writeContent) {
                part.body.writeTo(out);
            }
            out.write(CRLF);
        }
        write(out, "--" + boundary + "--");
        out.write(CRLF);
    }

    private static void write(OutputStream out, String text) throws IOException {
        // Header text is encoded as ISO-8859-1; characters outside that set come out as '?'.
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
