package app.dialer;

/**
 * Single callback invoked when the work it is handed to finishes.
 */
public interface ViewRefreshable
{
    void onFinished();
}
