/*
 * Mutable data holder for one media attachment, read and written directly through its public
 * fields.
 */
package com.lanralin.snapmobileandroid.objects;

import android.net.Uri;

public final class MediaAttachment {
    public String mediaId;

    public Uri uri;
    public String caption;
    public String altText;

    public String mediaPath;
    public String source;

    public String mediaType;
}
