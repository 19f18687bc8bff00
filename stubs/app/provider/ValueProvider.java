// Stand-in for an unidentified library's internal type that app.ui2.CompatDelegate (an R8-merged class) implements or casts to.
package app.provider;

public interface ValueProvider {
    Object get();
}
