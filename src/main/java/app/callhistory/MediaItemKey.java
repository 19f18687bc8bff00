package app.callhistory;

import android.net.Uri;

import java.util.Objects;

/**
 * Immutable key associating a media URI with its metadata.
 */
public final class MediaItemKey {
    public final Uri uri;        // The content URI of the media.
    public final long timestamp; // Timestamp of the media.
    public final String label;   // Label of the media.
    public final boolean enabled; // Whether the media is enabled.
    public final String path;     // The path of the media.
    public final int position;    // Position of the media.
    public final int count;       // Count associated with the media.

    /**
     * Constructs a new MediaItemKey.
     *
     * @param uri         Content URI of the media.
     * @param timestamp   Media timestamp.
     * @param label       Media label.
     * @param enabled     Enabled/disabled state.
     * @param path        Media path.
     * @param position    Media position.
     * @param count       Media count.
     */
    public MediaItemKey(final Uri uri,
                        final long timestamp,
                        final String label,
                        final boolean enabled,
                        final String path,
                        final int position,
                        final int count) {
        this.uri = uri;
        this.timestamp = timestamp;
        this.label = label;
        this.enabled = enabled;
        this.path = path;
        this.position = position;
        this.count = count;
    }

    /**
     * Two keys are considered equal if they refer to the same
     * [content URI], [timestamp], [position], and [path].
     */
    @Override
    public boolean equals(Object other) {
        // label, enabled and count are not part of equality. hashCode uses the same fields as
        // equals.
        return
            other instanceof MediaItemKey &&
                Objects.equals(((MediaItemKey) other).uri, this.uri) &&
                ((MediaItemKey) other).timestamp == this.timestamp &&
                ((MediaItemKey) other).position == this.position &&
                Objects.equals(((MediaItemKey) other).path, this.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uri, timestamp, position, path);
    }
}
