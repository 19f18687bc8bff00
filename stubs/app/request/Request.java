// Stand-in for an unidentified library's internal type that app.ui2.CompatDelegate (an R8-merged class) implements or casts to.
package app.request;

/** A request a service holder carries. */
public class Request {
}
