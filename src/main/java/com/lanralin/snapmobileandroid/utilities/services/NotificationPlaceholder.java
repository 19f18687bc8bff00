package com.lanralin.snapmobileandroid.utilities.services;

import android.content.Context;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.Map;

/**
 * Avatar load listener of a chat (mode 0) or SMS (mode 1) push: when the avatar cannot be loaded
 * the notification is sent with the default chat icon instead.
 */
public final class NotificationPlaceholder implements RequestListener {
    public final NotificationTask task;

    /**
     * The task is built once here. A failed load submits it; a loaded avatar submits nothing from
     * this listener.
     */
    public NotificationPlaceholder(int mode, Context context, String sep, String displayName, String tag,
                                   String conversationId, String sessionName, String messageText, Map data) {
        this.task = new NotificationTask(mode, context, sep, displayName, tag, conversationId, sessionName, messageText, data);
    }

    @Override
    public final boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // false lets Glide hand the resource to the target as usual.
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        MyFirebaseMessagingService.notificationExecutor.submit(task);
        // false lets Glide still report the failure to the target as well.
        return false;
    }
}
