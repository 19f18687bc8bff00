package app.logging;

import android.content.Intent;

import host.ActivityHost;

public final class FragmentIntentAction extends ActivityAction {
  /**
   * Same behaviour as ActivityIntentAction, started through the host instead of an Activity.
   */
  public final Intent intent;
  public final ActivityHost launcher;

  public FragmentIntentAction(Intent intent, ActivityHost launcher) {
    this.intent = intent;
    this.launcher = launcher;
  }

  @Override
  public final void perform() {
    Intent intent = this.intent;
    if (intent != null) {
      // Request code 2 matches ActivityIntentAction, so result handlers cannot tell the two apart
      // by code.
      this.launcher.startActivityForResult(intent, 2);
    }
  }
}
