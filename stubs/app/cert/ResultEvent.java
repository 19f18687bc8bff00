// Stand-in for an unidentified library's internal type that app.ui2.CompatDelegate (an R8-merged class) implements or casts to.
package app.cert;

/** A connection result; code 0 is success. */
public class ResultEvent {
    public final int code;

    public ResultEvent(int code) {
        this.code = code;
    }
}
