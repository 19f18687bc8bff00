package http.mime;

import http.mime.content.FileRequestBody;

/**
 * One named part of a multipart/form-data body.
 */
public final class MultipartPart {
    public final String name;
    public final FileRequestBody body;

    /**
     * The name becomes the form field name in the part's Content-Disposition header.
     */
    public MultipartPart(String name, FileRequestBody body) {
        this.name = name;
        this.body = body;
    }
}
