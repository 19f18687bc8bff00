package app.calllog;

/**
 * Marks the host activity of the conversation list: a tapped conversation row opens that
 * conversation through it (the main activity's navigation).
 */
public interface ChatInteractionListener {
}
