/*
 * Three plain enum constants with no fields or behaviour.
 */
package core;

public enum SyncMode {
    SYNCHRONIZED,
    PUBLICATION,
    NONE
}
