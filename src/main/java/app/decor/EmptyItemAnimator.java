package app.decor;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Declares only an empty constructor; all behaviour comes from DefaultItemAnimator.
 */
public final class EmptyItemAnimator extends DefaultItemAnimator {
    public EmptyItemAnimator() {
    }
}
