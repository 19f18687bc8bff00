package app.adapters;

import android.content.DialogInterface;

/**
 * No-operation click listener for dialog buttons in {@link GreetingAdapter}.
 *
 * <p>Used as the negative button action in confirmation dialogs
 * where a non-null {@link DialogInterface.OnClickListener} is required but no action is needed.</p>
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     * Invoked when a dialog button is clicked.
     *
     * <p>This implementation intentionally performs no operation.</p>
     *
     * @param dialog the dialog that received the click
     * @param which the identifier of the clicked button
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // NoOp — intentionally empty
    }
}
