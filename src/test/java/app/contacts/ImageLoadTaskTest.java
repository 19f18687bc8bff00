/*
 * Checks two behaviours of ImageLoadTask on a plain ImageView. An empty path is answered with the
 * placeholder bitmap. A finished load replaces the view's image only while the view's
 * AsyncDrawable still points at that same task. doInBackground and onPostExecute are called
 * directly, so no threads are involved.
 */
package app.contacts;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTaskTest {

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    private final Bitmap placeholder = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);

    @Test
    public void emptyPathGivesThePlaceholder() {
        ImageLoadTask task = new ImageLoadTask(activity, new ImageView(activity), placeholder);
        assertSame(placeholder, task.doInBackground(new String[] {""}));
    }

    @Test
    public void onlyTheViewsCurrentTaskSetsTheImage() {
        ImageView view = new ImageView(activity);
        ImageLoadTask older = new ImageLoadTask(activity, view, placeholder);
        ImageLoadTask current = new ImageLoadTask(activity, view, placeholder);
        // The pending drawable ties the view to current, which makes older a superseded load.
        AsyncDrawable pending = new AsyncDrawable(activity.getResources(), placeholder, current);
        view.setImageDrawable(pending);

        // The superseded task's result must leave the pending drawable in place.
        older.onPostExecute(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertSame(pending, view.getDrawable());

        Bitmap loaded = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        current.onPostExecute(loaded);
        // The drawable must be a BitmapDrawable but no longer the pending AsyncDrawable, and the
        // next line checks that it wraps the loaded bitmap itself.
        assertTrue(view.getDrawable() instanceof BitmapDrawable && !(view.getDrawable() instanceof AsyncDrawable));
        assertSame(loaded, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
