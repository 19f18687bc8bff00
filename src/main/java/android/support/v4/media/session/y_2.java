/*
 * Marker interface with no members that only extends w_2.
 */
package android.support.v4.media.session;

public interface y_2 extends w_2 {
}
