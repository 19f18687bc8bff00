package app.jalvibex;

import Y.v_2;

/**
 * Marker type for media requests; it adds nothing to v_2.
 */
public abstract class MediaRequest extends v_2 {
}
