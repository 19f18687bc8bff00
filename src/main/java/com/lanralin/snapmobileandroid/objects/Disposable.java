/*
 * Marker interface with no methods; implementing it adds no behaviour.
 */
package com.lanralin.snapmobileandroid.objects;

public interface Disposable {
}
