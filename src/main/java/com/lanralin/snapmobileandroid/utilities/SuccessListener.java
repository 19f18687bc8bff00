package com.lanralin.snapmobileandroid.utilities;

import network.VolleyError;

/**
 * Success callback for API requests.
 */
public interface SuccessListener {
    void onSuccess(VolleyError response, int payload, Object tag);
}
