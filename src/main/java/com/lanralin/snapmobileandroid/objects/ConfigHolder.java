package com.lanralin.snapmobileandroid.objects;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import app.contacts.details.RequestConfig;

/**
 * Holds a RequestConfig and uses its root view as this holder's view.
 */
public final class ConfigHolder extends ViewHolder {
    public final RequestConfig config;

    public ConfigHolder(RequestConfig config) {
        // config must be non-null, because its root is read before the field is assigned.
        super(config.getRoot());
        this.config = config;
    }
}
