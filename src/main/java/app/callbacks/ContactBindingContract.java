package app.callbacks;

/**
 * A data binding whose views report clicks back to it, each click carrying the id of the view's
 * callback.
 */
public interface ContactBindingContract {
    /**
     * sourceId tells which of the binding's callbacks was clicked.
     */
    void onClickInternal(int sourceId);
}
