/*
 * Checks the multipart body used for greeting uploads. The bytes written with content must equal
 * the framing written without content plus each part's contentLength. The full text must also
 * carry the boundary lines, the part headers and the closing delimiter. A second test checks that
 * a multipart media type renders its boundary parameter, and that a type string carrying
 * parameters is not a valid bare type.
 */
package http.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import http.entity.MediaType;
import http.mime.content.FileRequestBody;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

public class MultipartBodyTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // The greeting upload measures the body as framing (written without content) plus the part
    // lengths, and sends that as Content-length: it must match what is written.
    @Test
    public void greetingUploadBodyMatchesItsMeasuredLength() throws Exception {
        File greeting = folder.newFile("greeting.wav");
        try (FileOutputStream out = new FileOutputStream(greeting)) {
            // Seven bytes give the file part a known, non-zero contentLength.
            out.write(new byte[]{1, 2, 3, 4, 5, 6, 7});
        }
        MultipartBuilder builder = new MultipartBuilder();
        builder.addFormField("object", "audio");
        builder.addFormField("index", "3");
        builder.addPart("file", new FileRequestBody(greeting, MediaType.parse("audio/x-wav", null), greeting.getName()));
        // The fixed boundary lets the test match exact delimiter lines in the output.
        MultipartBody body = new MultipartBody("b0undary", builder.parts);

        long partsLength = 0;
        for (Object part : body.parts) {
            partsLength += ((MultipartPart) part).body.contentLength();
        }
        ByteArrayOutputStream framing = new ByteArrayOutputStream();
        // With false, writeTo writes only delimiters and headers; with true, it also writes each
        // part's body.
        body.writeTo(framing, false);
        ByteArrayOutputStream full = new ByteArrayOutputStream();
        body.writeTo(full, true);

        // For example, with framing of F bytes, the form values audio and 3 (5 and 1 bytes) plus
        // the 7-byte file must give F + 13 bytes in total.
        assertEquals(framing.size() + partsLength, full.size());
        String text = new String(full.toByteArray(), StandardCharsets.ISO_8859_1);
        // Text fields get a text/plain part declared as ISO-8859-1, which is why the bytes are
        // decoded with that charset.
        assertTrue(text.startsWith("--b0undary\r\nContent-Disposition: form-data; name=\"object\"\r\nContent-Type: text/plain; charset=ISO-8859-1\r\n\r\naudio\r\n"));
        assertTrue(text.contains("name=\"file\"; filename=\"greeting.wav\"\r\nContent-Type: audio/x-wav\r\n\r\n"));
        assertTrue(text.endsWith("\r\n--b0undary--\r\n"));
    }

    @Test
    public void contentTypeCarriesTheBoundaryAndRejectsReservedCharacters() {
        MediaType type = MediaType.create("multipart/form-data", new NameValuePair[]{new BasicNameValuePair("boundary", "abc")});
        assertEquals("multipart/form-data; boundary=abc", type.toString());
        // The semicolon makes this string invalid as a bare type; parameters go in the
        // NameValuePair array instead.
        assertTrue(!MediaType.isValidType("text/plain; charset=x"));
    }
}
