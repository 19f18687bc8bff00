package app.decor;

/**
 * Declares only an empty constructor; all behaviour comes from f0_2.
 */
public final class EmptyItemAnimator extends f0_2 {
    public EmptyItemAnimator() {
    }
}
