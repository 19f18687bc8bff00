// Stand-in for an unidentified library's internal type that app.ui2.CompatDelegate (an R8-merged class) implements or casts to.
package app.logging;

import app.cert.ResultEvent;

public interface Callback {
    void onResult(ResultEvent result);

    void onStatus(String status);
}
