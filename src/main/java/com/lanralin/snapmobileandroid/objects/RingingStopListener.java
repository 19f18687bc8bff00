/*
 * Callback with one no-argument method, stopRinging, and no other members.
 */
package com.lanralin.snapmobileandroid.objects;

public interface RingingStopListener {
    void stopRinging();
}
