/*
 * Callback receiving a Volley error, an int and a tag object.
 */
package com.lanralin.snapmobileandroid.utilities;

import com.android.volley.VolleyError;

public interface SuccessListener {
    void onSuccess(VolleyError response, int payload, Object tag);
}
