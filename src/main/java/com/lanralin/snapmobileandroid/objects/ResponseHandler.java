/*
 * Callback interface that receives an InputContentInfoCompat through handle.
 */
package com.lanralin.snapmobileandroid.objects;

import androidx.core.view.inputmethod.InputContentInfoCompat;

public interface ResponseHandler {
    void handle(InputContentInfoCompat response);
}
