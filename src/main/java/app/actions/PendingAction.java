package app.actions;

// An action prepared earlier and run when its button is clicked.
public interface PendingAction {
    void execute();
}
