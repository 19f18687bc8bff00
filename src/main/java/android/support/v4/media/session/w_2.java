/*
 * Marker interface with no members; y_2 extends it.
 */
package android.support.v4.media.session;

public interface w_2 {
}
