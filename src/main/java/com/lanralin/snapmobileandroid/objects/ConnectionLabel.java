/*
 * Mutable holder for one public name string, with no behavior.
 */
package com.lanralin.snapmobileandroid.objects;

public final class ConnectionLabel {
    public String name;
}
