/*
 * Holds the parts of one API request, all fixed in the constructor. These are the URL, the
 * parameters, three listeners, a request code and a tag.
 */
package com.lanralin.snapmobileandroid.objects;

import com.lanralin.snapmobileandroid.utilities.ErrorListener;
import com.lanralin.snapmobileandroid.utilities.ResultCallback;
import com.lanralin.snapmobileandroid.utilities.SuccessListener;

import java.util.HashMap;

public final class RequestData {

    public final String url;
    public final HashMap params;
    /**
     * The field names do not match their types: successListener is a ResultCallback, errorListener
     * a SuccessListener and finishListener an ErrorListener, so match them by type.
     */
    public final ResultCallback successListener;
    public final SuccessListener errorListener;
    public final ErrorListener finishListener;
    public final int requestCode;
    public final Object tag;

    public RequestData(String url, HashMap params, ResultCallback successListener, SuccessListener errorListener, ErrorListener finishListener, int requestCode, Object tag) {
        this.url = url;
        this.params = params;
        this.successListener = successListener;
        this.errorListener = errorListener;
        this.finishListener = finishListener;
        this.requestCode = requestCode;
        this.tag = tag;
    }
}
