// Stand-in for an unidentified library's internal type that app.ui2.CompatDelegate (an R8-merged class) implements or casts to.
package app.logging;

import app.request.Request;

public interface Listener {
    Object attachRequest(Request request);

    void applyFilter(String filter);
}
