/*
 * Abstract Glide target base whose final destroy callback does nothing.
 */
package app.domain;

public abstract class BaseTarget implements Target {
    @Override
    public final void onDestroy() {

    }
}
