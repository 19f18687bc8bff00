// Stand-in for an unidentified library's internal type that app.ui2.CompatDelegate (an R8-merged class) implements or casts to.
package app.core;

import app.logging.Listener;

public class AppComponent {
    public Listener filterHandler;
}
