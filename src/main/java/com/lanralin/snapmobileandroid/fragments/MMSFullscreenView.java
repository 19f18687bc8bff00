/*
 * Shows an MMS image or video full screen, with a fading toolbar and a share action. onCreate
 * reads the url, timestamp, isPhoto, mime, mediaSent and uri extras, closes at once when the url
 * is empty, then wires the toolbar and views and calls loadMedia, which runs again on each
 * configuration change. An https url is shown according to isPhoto and needs a timestamp, while a
 * local path is shown as an image when its text contains an image-like substring and as a video
 * otherwise. videoPosition is saved in onPause and used as the seek point whenever a video is
 * loaded.
 */
package com.lanralin.snapmobileandroid.fragments;

import addparticipants.ImageLoadListener;
import addparticipants.MMSFullscreenClickListener;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.animation.ToolbarAnimationListener;
import app.gestures.MediaTouchListener;
import app.logging.AppUtils;
import app.tasks.MediaDownloadTask;

import com.google.firebase.messaging.r_2;
import com.lanralin.snapmobileandroid.objects.HandlerTag;
import com.lanralin.snapmobileandroid.utilities.ImageLoadRequest;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import org.linphone.LinphoneActivity;

import com.google.android.material.snackbar.Snackbar;

public class MMSFullscreenView extends AppCompatActivity implements HandlerTag {
  public static final int NO_FLAGS = 0;
  public ImageView imageView;
  public VideoView videoView;
  public String mediaUrl;
  /**
   * isMediaSent makes a local video play from mediaUri instead of a FileProvider URI built from
   * the path.
   */
  public boolean isMediaSent, isPhoto;
  public Uri mediaUri;
  public int videoPosition = 0;
  public boolean isToolbarVisible = true;

  public  Toolbar toolbar;
  public String timestamp;
  /**
   * Subtype appended to "image/" or "video/" in buildMimeType, and used as the file extension of
   * downloaded media.
   */
  public String mimeType;

  public void loadMedia() {
    boolean isOnline = mediaUrl != null && mediaUrl.contains("https://");
    if (isOnline){
      // An https url without a timestamp returns here, before the toolbar is brought forward.
      if (timestamp == null){
        return;
      }
      if(isPhoto){
        loadImage();
      } else {
        loadVideo(true);
      }
    } else {
      // Matching is on substrings anywhere in the text, so a path ending ".mp4" plays as a video,
      // while any path containing "image" loads as an image.
      if (mediaUrl.contains("jpg") || mediaUrl.contains("jpeg") || mediaUrl.contains("png") ||  mediaUrl.contains("gif") || mediaUrl.contains("image")) {
        loadImage();
      } else{
        loadVideo(false);
      }
    }

    isToolbarVisible = true;
    toolbar.bringToFront();
    animateToolbar(true);
  }



  public String buildMimeType() {
    // For example, "jpeg" with isPhoto set gives "image/jpeg"; with isPhoto clear the same value
    // gives "video/jpeg".
    if (isPhoto) {
      return "image/" + mimeType;
    }
    return "video/" + mimeType;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reloads the media on every configuration change the activity receives.
    loadMedia();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActionBar supportActionBar = getSupportActionBar();
    if (supportActionBar != null) {
      supportActionBar.setTitle("");
     supportActionBar.hide();

    }
    Bundle extras = getIntent().getExtras();
    mediaUrl = extras.getString("url");
    timestamp = extras.getString("timestamp");
    isPhoto = extras.getBoolean("isPhoto");
    mimeType = extras.getString("mime");
    isMediaSent = extras.getBoolean("mediaSent");
    // The uri extra is optional; without it mediaUri stays null until shareMedia sets it.
    if (extras.getString("uri") != null){
      mediaUri = Uri.parse(extras.getString("uri"));
    }
    // An empty URL shows a short message and closes, and setup stops there.
    if (mediaUrl == null || mediaUrl.equals("")) {
      Snackbar.make(getWindow().getDecorView(), getString(2131952206), -1).show();

      onBackPressed();
      return;

    }
    String fullscreenUrlUrl = "Fullscreen url";
    AppUtils.logDebugDetail(fullscreenUrlUrl, mediaUrl);

    fullscreenUrlUrl = "Fullscreen uri";
    AppUtils.logDebugDetail(fullscreenUrlUrl, (mediaUri != null)?mediaUri.toString(): "null");
    setContentView(2131558432);
    // Lets the activity rotate to any orientation the sensor reports.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

    toolbar = findViewById(2131363442);
    toolbar.setNavigationIcon(2131230864);
    toolbar.setNavigationOnClickListener(new MMSFullscreenClickListener(this, 0));

    toolbar.inflateMenu(2131689483);

    toolbar.setOnMenuItemClickListener(new r_2(8, this));

    View toolbarLayout = findViewById(2131363177);
    toolbarLayout.setOnClickListener(new MMSFullscreenClickListener(this,1));

    imageView = findViewById(2131362635);
    MediaTouchListener touchListener = new MediaTouchListener(this, this);
    imageView.setOnTouchListener(touchListener);

    videoView = findViewById(2131363515);

    loadMedia();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(2131689483, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Only this menu id triggers sharing; every item is then passed to the superclass.
    if (id == 2131363276) {
      shareMedia();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    if (videoView != null) {
      // Saved so the next loadVideo can seek back to this position.
      videoPosition = videoView.getCurrentPosition();
    }
    super.onPause();
  }

  public void shareMedia() {
    boolean isHttps = mediaUrl != null && mediaUrl.contains("https://");
    // For https media, a MediaDownloadTask is queued on LinphoneActivity.executor, and the file
    // named timestamp.mime in the app's pictures Media folder is shared only if it already exists
    // when checked.
    if (isHttps){
      AppUtils.logDebugDetail("ShareMMS", "Online image");
      String url = mediaUrl;
      String time = timestamp;
      String mime = mimeType;
      LinphoneActivity.executor.submit(new MediaDownloadTask(this, url, time, mime,2));
      File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
      File dir = new File(path.getAbsolutePath() + "/Example Phone+/Media");
      if (!dir.exists()) {
        dir.mkdirs();
      }

      File file = new File(dir, timestamp + "." + mimeType);
      if (file.exists()) {
        // Exposes the file through this app's FileProvider and grants read and write access to
        // each activity that can handle the share chooser.
        mediaUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        grantUriPermission(getPackageName() + ".provider", mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
        intent.setType(buildMimeType());
        Intent shareIntent = Intent.createChooser(intent, getResources().getString(2131952755));

        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
          String packageName = resolveInfo.activityInfo.packageName;
          grantUriPermission(packageName, mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        startActivity(shareIntent);
      }

    } else {
      AppUtils.logDebugDetail("ShareMMS", "Not online image");

      try {
        AppUtils.logDebugDetail("ShareMMS", "Granting uri permission");
        // If building the FileProvider URI fails, the error is printed and mediaUri keeps its
        // earlier value, possibly from the uri extra, which is then shared.
        mediaUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mediaUrl));
        grantUriPermission(getPackageName() + ".provider", mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      } catch (Exception e) {
        e.printStackTrace();
      }

      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.putExtra(Intent.EXTRA_STREAM, mediaUri);
      intent.setType(buildMimeType());
      Intent shareIntent = Intent.createChooser(intent, getResources().getString(2131952755));

      try {
        for (ResolveInfo resolveInfo : getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
          String packageName = resolveInfo.activityInfo.packageName;
          grantUriPermission(packageName, mediaUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      startActivity(shareIntent);
    }
  }

  public void loadImage() {
    // Prefers mediaUri over the url path; load errors are handed to ImageLoadListener.
    ImageLoadRequest request = new ImageLoadRequest(this);
    request.errorImage = new ImageLoadListener(0 ,this);
    request.target= imageView;
    if (mediaUri != null) {
      request.uri = mediaUri;
    }
    else {
      request.path = mediaUrl;
    }
    AppUtils.loadImage(request);
  }

  public void loadVideo(boolean isOnlineVideo) {
    imageView.setVisibility(View.GONE);
    videoView.setVisibility(View.VISIBLE);
    // Online video streams straight from the url. Local video uses mediaUri when isMediaSent is
    // set, and otherwise a FileProvider URI for the path; a null URI leaves the video view shown
    // but idle.
    if (isOnlineVideo) {

      MediaController mediaController = new MediaController(this);
      mediaController.setAnchorView(videoView);
      videoView.setMediaController(mediaController);
      videoView.setVideoPath(this.mediaUrl);
      videoView.seekTo(videoPosition);
      videoView.start();

    } else {
      Uri videoUri;
      if (isMediaSent) {
        videoUri = mediaUri;
      } else {
        videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(mediaUrl));
      }
      if (videoUri != null) {
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(videoUri);
        videoView.seekTo(videoPosition);
        videoView.start();
      }
    }
  }

  public void animateToolbar(boolean visible) {
    // Fades the toolbar to fully opaque or fully clear over 300 ms; ToolbarAnimationListener
    // receives the target visibility.
    float endAlpha = visible ? 1.0f : 0.0f;
    toolbar.animate()
        .alpha(endAlpha)
        .setDuration(300)
        .setListener(new ToolbarAnimationListener(this, visible,1));
  }

  public void toggleToolbar() {
    // Flips the flag first; the toolbar is brought to the front only before fading in.
    isToolbarVisible = !isToolbarVisible;
    if (!isToolbarVisible){
      animateToolbar(false);
    } else {
      toolbar.bringToFront();
      animateToolbar(true);
    }
  }
}
