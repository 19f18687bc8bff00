/*
 * Mutable holder for one Request, which stays null until assigned.
 */
package auth;

import app.request.Request;

public final class ServiceHolder {
    public Request service;
}
