/*
 * Adapts a Volley string response into ResultCallback.onComplete. Every mode forwards the body
 * unchanged, with -1 and null as the first two arguments.
 */
package com.lanralin.snapmobileandroid.utilities;

public final class StringErrorCallback implements com.android.volley.Response.Listener<String> {
    public final int mode;
    public final ResultCallback callback;

    public StringErrorCallback(ResultCallback resultCallback, int i) {
        this.mode = i;
        this.callback = resultCallback;
    }

    /**
     * The mode is checked twice, but every branch makes the same single call, so the stored mode
     * has no effect on the result.
     */
    @Override
    public final void onResponse(String str) {
        ResultCallback resultCallback = this.callback;
        int i = this.mode;
        switch (i) {
            case 0:
                switch (i) {
                    case 0:
                        resultCallback.onComplete(-1, null, str);
                        return;
                    default:
                        resultCallback.onComplete(-1, null, str);
                        return;
                }
            default:
                switch (i) {
                    case 0:
                        resultCallback.onComplete(-1, null, str);
                        return;
                    default:
                        resultCallback.onComplete(-1, null, str);
                        return;
                }
        }
    }
}
