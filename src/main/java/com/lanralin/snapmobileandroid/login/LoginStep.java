/*
 * Enumerates the login flow's steps, from welcome to forgotten password.
 */
package com.lanralin.snapmobileandroid.login;

public enum LoginStep {
    WELCOME,
    LOGIN,
    ECHO_CANCELLER_CALIBRATION,
    QRCODE_READER,
    FORGOT_LOGIN,
    FORGOT_PASSWORD
}
