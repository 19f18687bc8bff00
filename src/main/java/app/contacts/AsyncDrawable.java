/*
 * Bitmap drawable that weakly remembers the image load task filling its view, so a finished task
 * can check that it is still the current one.
 */
package app.contacts;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public final class AsyncDrawable extends BitmapDrawable {
   public final WeakReference taskRef;

   public AsyncDrawable(Resources resources, Bitmap bitmap, ImageLoadTask task) {
      super(resources, bitmap);
      this.taskRef = new WeakReference(task);
   }
}
