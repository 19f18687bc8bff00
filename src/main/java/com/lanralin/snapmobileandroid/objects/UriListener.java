/*
 * Callback that receives a Uri through its single onUriReceived method.
 */
package com.lanralin.snapmobileandroid.objects;

import android.net.Uri;

public interface UriListener {
    void onUriReceived(Uri uri);
}
