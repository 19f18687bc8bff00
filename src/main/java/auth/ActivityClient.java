package auth;

import android.app.Activity;
import android.content.Context;

import answering.TransactionHolder;

import clients.BaseClient;
import clients.ClientOptions;
import clients.ClientSettings;

/**
 * Adds no behavior and passes all arguments unchanged to BaseClient.
 */
public final class ActivityClient extends BaseClient {

    public ActivityClient(Context context, Activity activity, TransactionHolder transactionHolder, ClientOptions options, ClientSettings settings) {
        super(context, activity, transactionHolder, options, settings);
    }
}
