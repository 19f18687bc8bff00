// Stand-in for an unidentified library's internal type that app.ui2.CompatDelegate (an R8-merged class) implements or casts to.
package app.logging;

import app.ui2.CompatDelegate;

/** A session that can be opened again with the parameters it was opened with. */
public class CallSession {
    public Object parameters;
    public CompatDelegate failureListener;
    public Object target;

    public void open(Object target, Object parameters) {
        this.target = target;
        this.parameters = parameters;
    }
}
