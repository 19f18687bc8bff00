/*
 * Callback receiving an int result, an object and a message string.
 */
package com.lanralin.snapmobileandroid.utilities;

public interface ResultCallback {
    void onComplete(int result, Object data, String message);
}
