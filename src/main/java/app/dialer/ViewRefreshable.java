package app.dialer;

/**
 * A screen that loads its data again when asked.
 */
public interface ViewRefreshable
{
    void loadData();
}
