// Stand-in for MSAL's MsalException (MSAL is not served): an error from the identity client.
package com.microsoft.identity.client.exception;

public class MsalException extends Exception {
    public MsalException(String message) {
        super(message);
    }
}
