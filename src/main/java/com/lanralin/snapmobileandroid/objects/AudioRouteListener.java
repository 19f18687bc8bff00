/*
 * Callback that receives the new audio route as an integer code.
 */
package com.lanralin.snapmobileandroid.objects;

public interface AudioRouteListener {
    void onAudioRouteChanged(int route);
}
