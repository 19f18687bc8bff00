package android.support.v4.media.session;

import android.net.Uri;
import android.os.Bundle;

public abstract class z_2 extends x_2 {
    public z_2(p_2 cb) {
        super(cb);
    }

    @Override
    public final void onPlayFromUri(Uri uri, Bundle extras) {
        // The extras need this class loader before their values are read.
        v_2.g(extras);
        ((o_2) (y_2) a).g.getClass();
    }
}
