/*
 * Callback given each parsed response with a request code, or -1.
 */
package com.lanralin.snapmobileandroid.utilities;

import com.android.volley.NetworkResponse;

public interface ErrorListener {
    void onError(NetworkResponse error, int retryCount);
}
