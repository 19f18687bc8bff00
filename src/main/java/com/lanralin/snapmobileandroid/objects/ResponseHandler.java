package com.lanralin.snapmobileandroid.objects;

import data.Resource;

/**
 * Receives a Resource that comes back from a request.
 */
public interface ResponseHandler {
    void handle(Resource response);
}
