package auth;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Api;

import com.google.android.gms.common.api.GoogleApi;

/**
 * Adds no behavior: a GoogleApi client bound to an activity (the context comes from it).
 */
public final class ActivityClient extends GoogleApi {

    public ActivityClient(Context context, Activity activity, Api transactionHolder, Api.ApiOptions options, GoogleApi.Settings settings) {
        super(activity, transactionHolder, options, settings);
    }
}
