/*
 * Pairs an Activity with an intent; zaa starts that intent for a result from the activity under
 * request code 2, which the constructor fixes, and does nothing when the intent is null.
 */
package app.logging;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.internal.zag;

public final class ActivityIntentAction extends zag {
  public final int requestCode;
  public final Intent intent;
  public final Activity activity;

  public ActivityIntentAction(Activity activity, Intent intent) {
    this.intent = intent;
    this.activity = activity;
    this.requestCode = 2;
  }

  @Override
  public final void zaa() {
    Intent intent = this.intent;
    if (intent != null) {
      this.activity.startActivityForResult(intent, this.requestCode);
    }
  }
}
