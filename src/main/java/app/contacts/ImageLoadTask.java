/*
 * Background task that loads a picture from a content URI or a file path. It rotates the picture
 * by its EXIF orientation and scales it to the height the target image view had when the task was
 * created. The view is held weakly and is updated only if its drawable is an AsyncDrawable
 * pointing back at this task, so a reused view waiting on a newer request is left alone. An empty
 * path yields the placeholder bitmap.
 */
package app.contacts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.linphone.core.tools.Log;

public final class ImageLoadTask extends AsyncTask {
   public static final int NO_FLAG = 0;
   public final Context context;
   public String path;
   public final Bitmap placeholder;
   public final WeakReference viewRef;
   public final int targetHeight;

   public ImageLoadTask(FragmentActivity activity, ImageView imageView, Bitmap placeholder) {
      this.context = activity;
      this.placeholder = placeholder;
      this.path = null;
      this.viewRef = new WeakReference(imageView);
      // The height is measured once, at construction. If the view has not been laid out yet it is
      // 0, and the unrotated path then keeps the original size.
      this.targetHeight = imageView.getMeasuredHeight();
   }

   @Override
   public final Object doInBackground(Object[] params) {
      String[] paths = (String[])params;
      int height = this.targetHeight;
      Bitmap bitmap;
      this.path = paths[0];
      if (!TextUtils.isEmpty(this.path)) {
         if (this.path.startsWith("content")) {
            try {
               bitmap = MediaStore.Images.Media.getBitmap(this.context.getContentResolver(), Uri.parse(this.path));
            } catch (IOException e) {
               Log.e(e);
               bitmap = null;
            }
         } else {
            bitmap = BitmapFactory.decodeFile(this.path);
         }

         // The view is fetched here only to decide whether to scale. If the view has already been
         // collected, the image keeps its decoded size.
         ImageView imageView = (ImageView)this.viewRef.get();
         // Rotate according to the EXIF orientation, scaled to the target height
         Bitmap rotated = null;
         try {
            Matrix matrix = new Matrix();
            ExifInterface exif = new ExifInterface(this.path);
            int width = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int orientation = exif.getAttributeInt("Orientation", 0);
            // Only orientations 6, 3 and 8 rotate, by 90, 180 and 270 degrees. Any other value,
            // including the default 0 when the tag is absent, leaves rotated null so the plain
            // scaling below runs.
            if (orientation == 6 || orientation == 3 || orientation == 8) {
               if (imageView != null) {
                  // The scale is the target height over the source height, e.g. 200 / 800 = 0.25.
                  // Because preRotate puts the rotation first in the matrix, each point is rotated
                  // and then scaled.
                  float scale = (float)height / (float)bitmapHeight;
                  matrix.postScale(scale, scale);
               }

               if (orientation == 6) {
                  matrix.preRotate(90.0F);
               } else if (orientation == 3) {
                  matrix.preRotate(180.0F);
               } else {
                  matrix.preRotate(270.0F);
               }

               rotated = Bitmap.createBitmap(bitmap, 0, 0, width, bitmapHeight, matrix, true);
               // createBitmap may return the source itself, so the source is recycled only when a
               // new bitmap was made.
               if (rotated != bitmap) {
                  bitmap.recycle();
               }
            }
         } catch (Exception e) {
            // Any failure here is logged and falls back to the unrotated path below.
            Log.e(e);
         }

         if (rotated == null && bitmap != null) {
            if (imageView != null) {
               // Keeps the aspect ratio: a 1000x800 source with a target height of 200 gives scale
               // 0.25 and width 250. A computed width or height of 0 keeps the original bitmap.
               float scale = (float)height / (float)bitmap.getHeight();
               int scaledWidth = (int)((float)bitmap.getWidth() * scale);
               Bitmap scaled;
               if (scaledWidth > 0 && height > 0) {
                  scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, height, true);
               } else {
                  scaled = bitmap;
               }

               if (scaled != bitmap) {
                  bitmap.recycle();
               }
               bitmap = scaled;
            }
         } else {
            bitmap = rotated;
         }
      } else {
         bitmap = this.placeholder;
      }

      return bitmap;
   }

   @Override
   public final void onPostExecute(Object result) {
      Bitmap bitmap = (Bitmap)result;
      if (this.isCancelled()) {
         bitmap.recycle();
         bitmap = null;
      }

      ImageLoadTask task = null;
      if (this.viewRef != null && bitmap != null) {
         ImageView imageView = (ImageView)this.viewRef.get();
         if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
               task = (ImageLoadTask)((AsyncDrawable)drawable).taskRef.get();
            }
         }

         if (this == task && imageView != null) {
            imageView.setImageBitmap(bitmap);
            // Unit 1 is dp. At density 2, 300 dp is 600 px, so a 700-px-wide image gets its width
            // fixed to 700 px, with wrap-content height and 5 dp margins. These params are
            // RelativeLayout params.
            if ((float)bitmap.getWidth() > TypedValue.applyDimension(1, 300.0F, this.context.getResources().getDisplayMetrics())) {
               RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getWidth(), -2);
               int margin = (int)TypedValue.applyDimension(1, 5.0F, this.context.getResources().getDisplayMetrics());
               layoutParams.setMargins(margin, margin, margin, margin);
               imageView.setLayoutParams(layoutParams);
               imageView.invalidate();
            }
         }
      }

   }
}
