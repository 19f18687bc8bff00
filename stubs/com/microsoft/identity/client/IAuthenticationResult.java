// Stand-in for MSAL's IAuthenticationResult (MSAL is not served): the token of a finished sign-in.
package com.microsoft.identity.client;

public interface IAuthenticationResult {
    String getAccessToken();
}
