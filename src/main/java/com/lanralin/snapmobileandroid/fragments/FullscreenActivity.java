/*
 * Runs a full-screen activity whose controls view and action bar are toggled by tapping a button.
 * hideControls hides them at once and schedules hideRunnable after 300 ms, while the show branch
 * sets layout flags and schedules showRunnable after 300 ms. Each path cancels the other's pending
 * runnable, so only the latest request runs. onPostCreate posts postCreateRunnable after 100 ms,
 * and window focus changes are passed on to LinphoneService.
 */
package com.lanralin.snapmobileandroid.fragments;

import addparticipants.FullscreenUiRunnable;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import app.logging.AppUtils;
import app.ui.FullscreenTouchListener;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.linphone.LinphoneService;

/**
 * A full-screen activity that shows and hides its controls with user interaction.
 */
public class FullscreenActivity  extends AppCompatActivity {

  public static final int DEFAULT_FLAG = 0;

  /**
   * The view to hide or show
   */
  public View controlsView;
  public View toggleButton;
  public final Handler handler = new Handler();
  public final FullscreenUiRunnable hideRunnable = new FullscreenUiRunnable(this, 0);
  public final FullscreenUiRunnable showRunnable = new FullscreenUiRunnable(this, 1);
  public final FullscreenUiRunnable postCreateRunnable = new FullscreenUiRunnable(this, 2);

  /**
   * Attached to the content view in onCreate.
   */
  public final FullscreenTouchListener touchListener = new FullscreenTouchListener(2, this);
  /**
   * Whether the controls are currently shown
   */
  public boolean isControlsVisible;

  public void hideControls() {

    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null) {
      // A missing action bar is skipped; the controls view is still hidden.
      actionBar.hide();
    }
    controlsView.setVisibility(View.GONE);
    isControlsVisible = false;

    // Schedule the hide runnable after a delay
    handler.removeCallbacks(showRunnable);
    handler.postDelayed(hideRunnable, 300L);
  }



  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(2131558430);
    isControlsVisible = true;
    controlsView = findViewById(2131362541);
    toggleButton = findViewById(2131362540);
    // a tap hides the controls when shown, else brings the system bars and controls back
    toggleButton.setOnClickListener(v -> {
      if (isControlsVisible) {
        hideControls();
        return;
      }
      toggleButton.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
      isControlsVisible = true;
      handler.removeCallbacks(hideRunnable);
      handler.postDelayed(showRunnable, 300L);
    });
    View mContentView = findViewById(2131362394);
    mContentView.setOnTouchListener(touchListener);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Removing first keeps a repeated onPostCreate from queuing a second run.
    handler.removeCallbacks(postCreateRunnable);
    handler.postDelayed(postCreateRunnable, 100);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    AppUtils.logDebugDetail("FullscreenActivity", "onWindowFocusChanged, hasFocus: " + hasFocus);
    LinphoneService.onWindowFocusChanged(hasFocus);
  }
}
