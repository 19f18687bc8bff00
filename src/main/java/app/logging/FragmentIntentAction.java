/*
 * Holds an intent and a LifecycleFragment; zaa starts the intent for a result through the fragment
 * under request code 2 and does nothing when the intent is null.
 */
package app.logging;

import android.content.Intent;

import com.google.android.gms.common.internal.zag;

import com.google.android.gms.common.api.internal.LifecycleFragment;

public final class FragmentIntentAction extends zag {
  public final Intent intent;
  public final LifecycleFragment launcher;

  public FragmentIntentAction(Intent intent, LifecycleFragment launcher) {
    this.intent = intent;
    this.launcher = launcher;
  }

  @Override
  public final void zaa() {
    Intent intent = this.intent;
    if (intent != null) {
      this.launcher.startActivityForResult(intent, 2);
    }
  }
}
