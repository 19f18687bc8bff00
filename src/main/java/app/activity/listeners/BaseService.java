/*
 * Abstract IntentService base that gives the superclass a null worker name.
 */
package app.activity.listeners;

import android.app.IntentService;

public abstract class BaseService extends IntentService {
    protected BaseService() {
        super((String) null);
    }
}
