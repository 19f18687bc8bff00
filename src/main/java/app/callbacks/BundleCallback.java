package app.callbacks;

import android.os.Bundle;

/**
 * Callback that receives a {@link Bundle}.
 */
public interface BundleCallback {

    /**
     * Called with the delivered bundle.
     *
     * @param contactBundle the delivered bundle
     */
    void handleBundle(Bundle contactBundle);
}
