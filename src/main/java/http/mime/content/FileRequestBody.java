/*
 * Streams a file into a multipart body. MultipartBuilder subclasses it to send in-memory text
 * instead, overriding both contentLength and writeTo.
 */
package http.mime.content;

import http.entity.MediaType;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A multipart body part read from a file, sent with its own type and file name.
 */
public class FileRequestBody {
    public final File file;
    public final MediaType type;
    public final String fileName;

    public FileRequestBody(File file, MediaType type, String fileName) {
        this.file = file;
        this.type = type;
        this.fileName = fileName;
    }

    public long contentLength() {
        // File.length gives 0 for a missing file, while writeTo would then throw
        // FileNotFoundException.
        return file.length();
    }

    public void writeTo(OutputStream out) throws IOException {
        // Copies in 4096-byte chunks. try-with-resources closes the input, and the output stays
        // open for the next part.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
