/*
 * Holds a media item's thumbnail URL, title, URI and MIME type as plain strings.
 */
package app.callcenter.model;

public class MediaDescriptor {
    public String thumbnailUrl;
    public String title;
    public String uri;
    public String mimeType;
}
