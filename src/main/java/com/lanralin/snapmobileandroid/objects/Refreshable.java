/*
 * Single-method interface for objects that can be asked to refresh themselves.
 */
package com.lanralin.snapmobileandroid.objects;

public interface Refreshable {
    void refresh();
}
