package auth;

import clients.Request;

/**
 * Mutable holder; service is null until assigned.
 */
public final class ServiceHolder {
    public Request service;
}
