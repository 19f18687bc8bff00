/*
 * Picks a target size for one side of a view from viewDimen, orientation and originalMax.
 * orientation minus originalMax wins when positive, then viewDimen minus originalMax, then the
 * device's larger screen side when orientation is WRAP_CONTENT and the view has no pending layout;
 * otherwise the result is 0. That screen side is measured once and kept in a static field shared
 * by all instances.
 */
package app.domain;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.util.Preconditions;

import java.util.ArrayList;

public final class ViewSizeHelper {
    public final ArrayList sizeCallbacks = new ArrayList<>();
    public android.view.ViewTreeObserver.OnPreDrawListener request;
    public final View view;
    public static Integer screenDimension;

    public ViewSizeHelper(View view2) {
        this.view = view2;
    }

    public final int getTargetDimension(int viewDimen, int orientation,int originalMax) {
        int dimensionWithoutPadding = orientation - originalMax;
        if (dimensionWithoutPadding > 0) {
            // Example: orientation 300 and originalMax 20 give 280 here, without looking at
            // viewDimen.
            return dimensionWithoutPadding;
        }

        int dimensionWithoutPadding2 = viewDimen - originalMax;
        if (dimensionWithoutPadding2 > 0) {
            // Example: an orientation of MATCH_PARENT, which is -1, minus originalMax 20 is not
            // positive, so viewDimen 500 gives 480.
            return dimensionWithoutPadding2;
        }

        View view = this.view;
        if (!view.isLayoutRequested() && orientation == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (Log.isLoggable("ViewTarget", Log.INFO)) {
                Log.i(
                        "ViewTarget",
                        "Glide treats LayoutParams.WRAP_CONTENT as a request for an image the size of"
                                + " this device's screen dimensions. If you want to load the original image and"
                                + " are ok with the corresponding memory cost and OOMs (depending on the input"
                                + " size), use override(Target.SIZE_ORIGINAL). Otherwise, use"
                                + " LayoutParams.MATCH_PARENT, set layout_width and layout_height to fixed"
                                + " dimension, or use .override() with fixed dimensions.");
            }
            return getMaxScreenDimen(view.getContext());
        }
        // 0 also covers a view still waiting for layout, and any non-positive value that is not
        // WRAP_CONTENT.
        return 0;
    }

    private static int getMaxScreenDimen(Context context) {
        if (screenDimension == null) {
            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = Preconditions.checkNotNull(windowManager, "Argument must not be null").getDefaultDisplay();
            Point displayDimensions = new Point();
            display.getSize(displayDimensions);
            // Taking the larger side makes the cached value the same in portrait and landscape,
            // e.g. 2400 for a 1080 by 2400 display.
            screenDimension =
                    Math.max(displayDimensions.x, displayDimensions.y);
        }

        return screenDimension;
    }
}
