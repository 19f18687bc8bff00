/*
 * Builds, once at class load, three TransactionHolder constants labelled for the credentials,
 * Google sign-in and proxy APIs. Each gets its own new ErrorCallback key and a Params built with
 * 0, 1 or 2. It also builds one shared defaultOptions instance.
 */
package auth.config;

import answering.TransactionHolder;
import callbacks.ErrorCallback;

public abstract class AuthApis {
    public static final TransactionHolder proxyApi;
    public static final ErrorCallback defaultOptions;
    public static final TransactionHolder credentialsApi;
    public static final TransactionHolder googleSignInApi;

    static {
        // Each API gets a separately constructed ErrorCallback, so the three keys are distinct
        // objects even though they are built the same way.
        ErrorCallback credentialsKey = new ErrorCallback();
        ErrorCallback signInKey = new ErrorCallback();
        Params credentialsParams = new Params(0);
        Params signInParams = new Params(1);
        TransactionHolder credentials = new TransactionHolder("Auth.CREDENTIALS_API", credentialsParams, credentialsKey);
        TransactionHolder signIn = new TransactionHolder("Auth.GOOGLE_SIGN_IN_API", signInParams, signInKey);
        credentialsApi = credentials;
        googleSignInApi = signIn;
        defaultOptions = new ErrorCallback(8);
        ErrorCallback proxyKey = new ErrorCallback();
        Params proxyParams = new Params(2);
        TransactionHolder proxy = new TransactionHolder("Auth.PROXY_API", proxyParams, proxyKey);
        proxyApi = proxy;
    }
}
