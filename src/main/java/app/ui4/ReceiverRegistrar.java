package app.ui4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.QMediaStoreUriLoader;

/**
 * Serves two roles chosen by the constructor. With a Context and a Class, it acts as a media-store
 * model-loader factory. With a DialogDelegate, it manages one broadcast receiver that calls
 * onEvent. In the first role the receiver field holds the Context, and in the second it holds the
 * live MultiReceiver.
 */
public abstract class ReceiverRegistrar implements ModelLoaderFactory {
    public final Object target;
    public Object receiver;

    public ReceiverRegistrar(Context context, Class cls) {
        this.receiver = context;
        this.target = cls;
    }

    public ReceiverRegistrar(DialogDelegate dialogDelegate) {
        this.target = dialogDelegate;
    }

    public abstract IntentFilter createIntentFilter();

    public abstract int getVersion();

    public abstract void onEvent();

    public final void unregisterReceiver() {
        if ((BroadcastReceiver) this.receiver != null) {
            // An IllegalArgumentException for a receiver that is no longer registered is
            // swallowed, and the field is cleared either way.
            try {
                ((DialogDelegate) this.target).context.unregisterReceiver((BroadcastReceiver) this.receiver);
            } catch (IllegalArgumentException unused) {
            }
            this.receiver = null;
        }
    }

    /**
     * Unregistering first stops registrations from stacking and also nulls the field, so each
     * successful call creates a fresh kind-0 MultiReceiver. An empty filter leaves nothing
     * registered.
     */
    public final void register() {
        unregisterReceiver();
        IntentFilter createIntentFilter = createIntentFilter();
        if (createIntentFilter.countActions() == 0) {
            return;
        }
        if (((BroadcastReceiver) this.receiver) == null) {
            this.receiver = new MultiReceiver(0, this);
        }
        ((DialogDelegate) this.target).context.registerReceiver((BroadcastReceiver) this.receiver, createIntentFilter);
    }

    @Override // LoaderFactory
    public final ModelLoader build(MultiModelLoaderFactory factory) {
        Class cls = (Class) this.target;
        // InputStream.class gets the input-stream factory, and any other class gets the
        // file-descriptor factory.
        return (cls == InputStream.class ? (ModelLoaderFactory) new QMediaStoreUriLoader.InputStreamFactory((Context) this.receiver) : (ModelLoaderFactory) new QMediaStoreUriLoader.FileDescriptorFactory((Context) this.receiver)).build(factory);
    }
}
