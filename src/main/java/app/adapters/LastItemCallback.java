package app.adapters;

/**
 * After a load succeeds, clears the new-message flag when this is the last message.
 */
public final class LastItemCallback implements L1.e_2 {
    public final int type;
    public final ConversationAdapter adapter;
    public final int position;

    public LastItemCallback(ConversationAdapter adapter, int position, int type) {
        this.type = type;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void a(Object resource, Object model, M1.g_2 target, w1.a_2 dataSource, boolean isFirstResource) {
        resetLastItemFlag();
    }

    @Override
    public final void b() {}

    public final boolean resetLastItemFlag() {
        // Only the last position counts, so loads of older items leave the flag set.
        if (position == (adapter.messages.size() - 1) && ConversationAdapter.newMessageArrived) {
            ConversationAdapter.newMessageArrived = false;
            adapter.listener.getClass();
        }
        // Returning false lets the image load go on as usual.
        return false;
    }
}
