// Stand-in for an unidentified library's internal type that app.ui2.CompatDelegate (an R8-merged class) implements or casts to.
package app.presence;

import app.cert.ResultEvent;

public interface Dispatcher {
    void dispatch(ResultEvent result);
}
