// Stand-in for the R8-renamed library singleton that ObjectHolder's kind 8 keeps as its default value (library not identified).
package defaults;

/** The single default value. */
public enum DefaultValue {
    INSTANCE
}
