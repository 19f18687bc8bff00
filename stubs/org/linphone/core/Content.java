// Stand-in for the Linphone SDK: no SIP stack, no network, no media.
package org.linphone.core;

import java.nio.charset.StandardCharsets;

/** A message body or file description: MIME type and subtype, an optional name, and text. */
public class Content {
    private final String type;
    private final String subtype;
    private final String name;
    private final String buffer;
    private String filePath;

    Content(String type, String subtype, String name, String buffer) {
        this.type = type;
        this.subtype = subtype;
        this.name = name;
        this.buffer = buffer;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getName() {
        return name;
    }

    public String getStringBuffer() {
        return buffer;
    }

    /** Where a download of this file is to be stored. */
    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /** Size of the body in bytes. */
    public int getSize() {
        return buffer == null ? 0 : buffer.getBytes(StandardCharsets.UTF_8).length;
    }
}
