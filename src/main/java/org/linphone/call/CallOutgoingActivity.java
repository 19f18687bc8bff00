/*
 * Shows the screen for a call the user is placing, from dialing until it is answered or ended.
 * onResume finds the call in an outgoing state on the shared Core, fills in the remote name and
 * number, tints the views on dark themes and picks between a Bluetooth route button and a plain
 * speaker toggle. If a call is already streaming, onResume hands off to the active-call screen
 * instead. Button presses reach onClick, which changes mute, routes audio through AudioRouteHelper
 * or the call's MyConnection, or ends the call. The Core listener, the static instance and
 * CallManager's outgoing-screen flag are set in onResume and cleared in onPause.
 */
package org.linphone.call;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;
import app.calllog2.CallUtils;

import app.activity.listeners.CallManager;
import app.call.listeners.CallOutgoingListener;
import app.callhistory.Contact;
import app.callhistory.UserSession;
import app.logging.AppUtils;
import callservice.ServiceManager;
import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.telecom.CallAudioState;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;


import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.internal.bind.h_2;
import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.AudioRouteHelper;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import app.settings.AccountSettings;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.CallLog;
import org.linphone.core.Core;
import org.linphone.receivers.BluetoothManager;
import org.linphone.utils.LinphoneGenericActivity;

public class CallOutgoingActivity extends LinphoneGenericActivity implements View.OnClickListener {
	/**
	 * Set in onCreate and onResume and cleared in onPause, so it points at this screen only while
	 * it is between resume and pause.
	 */
	public static CallOutgoingActivity instance;

	public TextView displayNameView;
	public TextView addressView;
	public ToggleButton muteButton;
	public ToggleButton speakerToggle;
	public ImageView speakerRouteView;
	public ImageView headsetRouteView;
	public ImageView bluetoothRouteView;
	public Button audioRouteButton;

	public Call outgoingCall;
	/**
	 * Mirrors the mute toggle; the microphone is enabled exactly when this is false.
	 */
	public boolean muted;
	/**
	 * Tracks the speaker choice made on this screen; onResume uses it to decide which route view
	 * is marked selected.
	 */
	public boolean speakerOn;
	/**
	 * Null until hasEarpieceOutput first runs, after which it caches true or false for the life of
	 * the screen.
	 */
	public Boolean hasEarpiece;
	public CallOutgoingListener callListener;
	public TextView subtitleView;
	/**
	 * Counts the repeated Bluetooth route requests made by retryAudioRoute; onResume resets it to
	 * 0 before the first delayed check.
	 */
	public int routeAttempts = 0;
	/**
	 * Holds the last route sheet shown by the audio route button, so the clicked* methods can
	 * dismiss it before acting.
	 */
	public BottomSheetDialog audioRouteDialog;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When this boolean resource is true, the screen is locked to portrait.
		boolean isLandscapeOnPhone = getResources().getBoolean(2131034147);

		if (isLandscapeOnPhone) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		instance = this;

		// Keeps the display on while the call is being placed.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(2131558452);

		// Lets this window receive key events, which onKeyDown and dispatchKeyEvent use to end the
		// call on most keys.
		takeKeyEvents(true);

		displayNameView = findViewById(2131362248);
		addressView = findViewById(2131362249);
		subtitleView = findViewById(2131362656);

		muted = false;
		speakerOn = false;

		muteButton = findViewById(2131362874);
		muteButton.setOnClickListener(this);

		speakerToggle = findViewById(2131363310);
		speakerToggle.setOnClickListener(this);

		speakerRouteView = (ImageView) findViewById(2131363203);
		speakerRouteView.setOnClickListener(this);

		headsetRouteView = (ImageView) findViewById(2131363202);
		headsetRouteView.setOnClickListener(this);

		bluetoothRouteView = (ImageView) findViewById(2131363201);
		bluetoothRouteView.setOnClickListener(this);

		audioRouteButton = (Button) findViewById(2131361973);
		audioRouteButton.setOnClickListener(this);

		FloatingActionButton hangUp = findViewById(2131363057);
		hangUp.setOnClickListener(this);

		// One listener object for the screen's lifetime; onResume adds it to the Core and onPause
		// removes it, so both must see the same instance.
		callListener = new CallOutgoingListener(this);

		CallManager.getInstance().setOutgoingScreenVisible(true);

		// Bluetooth: Show the audio route button only if there are BT devices available
		try {
			// outgoingCall is only assigned in onResume, so on a fresh screen it is null here and
			// Bluetooth presence comes from AudioRouteHelper.hasBluetoothOutput rather than from a
			// connection's device list.
			boolean hasBluetooth = outgoingCall != null && MyConnectionService.hasConnections() ?
					MyConnectionList.findConnection(getCallLog().getCallId(), Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly())).hasBluetoothDevices() : AudioRouteHelper.hasBluetoothOutput();

			if (hasBluetooth) {
				boolean bluetoothAvailable = BluetoothManager.getInstance().isBluetoothConnected();

				// With telephony connections, routing goes through the call's connection;
				// otherwise BluetoothManager is asked to route, but only when no Bluetooth link is
				// connected yet.
				if (MyConnectionService.hasConnections()) {
					AppUtils.logDebugDetail("CallOutgoingActivity", "onCreate asking for audio to be routed to Bluetooth via telephony");
					String callId = outgoingCall.getCallLog().getCallId();
					String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());
					AudioRouteHelper.useBluetoothRoute(MyConnectionList.findConnection(callId, address));
				} else {
					if (!bluetoothAvailable) {
						AppUtils.logDebugDetail("CallOutgoingActivity", "onCreate asking for audio to be routed to Bluetooth via BluetoothManager");
						if (BluetoothManager.getInstance() != null) {
							BluetoothManager.getInstance().routeAudioToBluetooth();
						}
					}
				}

				// Exactly one of the route button and the speaker toggle is shown; the other is
				// set to GONE.
				try {
					audioRouteButton.setVisibility(View.VISIBLE);
					speakerToggle.setVisibility(View.GONE);
					AppUtils.logDebugDetail("CallOutgoingActivity", "Bluetooth device available, showing audio route button and hiding speaker button");
				} catch (NullPointerException npe) {
					AppUtils.logError("Bluetooth: Audio routes mMenu disabled on tablets for now (2)");
				}

			} else {
				try {
					audioRouteButton.setVisibility(View.GONE);
					speakerToggle.setVisibility(View.VISIBLE);
					AppUtils.logDebugDetail("CallOutgoingActivity", "Bluetooth device NOT available, hiding audio route button and showing speaker button");
				} catch (NullPointerException npe) {
					AppUtils.logError("Bluetooth: Audio routes mMenu disabled on tablets for now (3)");
				}
			}
		} catch (Exception ex) {
			// Any failure in this Bluetooth setup, including the exception getCallLog throws when
			// there is no call, is only logged so the screen still opens.
			Log.d("CallOutgoingActivity", "onCreate: "+ex.getMessage());
		}

	}

	/**
	 * Closes the route sheet, then, unless this is a tablet without an earpiece, sets the button
	 * icon and replays a click on the headset view so onClick performs the routing and selection.
	 */
	public void clickedHeadset(View view) {
		if (audioRouteDialog != null) {
			audioRouteDialog.dismiss();
		}
		if (hasEarpieceOutput() || !isTablet()) {
			setRouteIcon(2131231480);
			headsetRouteView.performClick();
		}
	}

	/**
	 * Same as clickedHeadset but with no device check: the Bluetooth view's click in onClick does
	 * the routing.
	 */
	public void clickedBluetooth(View view) {
		if (audioRouteDialog != null) {
			audioRouteDialog.dismiss();
		}
		setRouteIcon(2131231474);
		bluetoothRouteView.performClick();
	}

	public void clickedSpeaker(View view) {
		if (audioRouteDialog != null) {
			audioRouteDialog.dismiss();
		}
		setRouteIcon(2131231490);
		speakerRouteView.performClick();
	}

	/**
	 * Loads the icon, tints it with one of two colors chosen by whether the theme background color
	 * is dark, and places it above the button text. If the drawable can't be loaded only the text
	 * color changes; nothing happens when the button is absent.
	 */
	public final void setRouteIcon(int iconId) {
		if (audioRouteButton != null) {
			Drawable drawable = ContextCompat.getDrawable(this, iconId);
			int color;

			if (CallActivity.isColorDark(getColor(2131100509))) {
				color = 2131099691;
			} else {
				color = 2131100553;
			}

			if (drawable != null) {
				drawable.setTint(ContextCompat.getColor(this, color));

				audioRouteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}

			audioRouteButton.setTextColor(ContextCompat.getColor(this, color));
		}
	}

	@Override
	public final void onResume() {
		super.onResume();

		Core core = CallManager.getCore();

		if (core != null) {
			core.addListener(callListener);
		}

		instance = this;
		CallManager.getInstance().setOutgoingScreenVisible(true);

		// Cleared before the scan so a call found on an earlier resume is never reused.
		outgoingCall = null;
		if (CallManager.getCore() != null) {
			// Calls are checked in Core order. The first in any of the four outgoing states
			// becomes outgoingCall and is registered with ServiceManager. If a StreamsRunning call
			// comes first, the call has been answered, so the screen hands off and stops here.
			for (int i = 0; i < CallManager.getInstance().core.getCallsNb(); i++) {
				Call call = CallManager.getInstance().core.getCalls()[i];
				Call.State cstate = call.getState();
				if (Call.State.OutgoingInit == cstate || Call.State.OutgoingProgress == cstate || Call.State.OutgoingRinging == cstate || Call.State.OutgoingEarlyMedia == cstate) {
					AppUtils.logDebugDetail("CallOutgoingActivity", "Found call with address " + Contact.extractUser(call.getRemoteAddress().asStringUriOnly()));
					outgoingCall = call;
					ServiceManager.getInstance().addCall(outgoingCall);
					break;
				} else if (Call.State.StreamsRunning == cstate) {
					// outgoingCall is still null at this point, so goToActiveCall skips its first
					// branch and falls to the later ones.
					goToActiveCall();
					return;
				}
			}
		}

		// With no outgoing call, the session's route choice is reset to -1 and the screen closes
		// before any view is filled in.
		if (outgoingCall == null) {
			AppUtils.logError("Couldn't find outgoing call");
			UserSession.instance.audioRoute = -1;
			finish();
			return;
		}

		try {
			// Pick up the remote contact's name
			Address remoteContact = outgoingCall.getRemoteAddress();
			Contact contactFound = ContactUtility.findContact(Contact.extractUser(remoteContact.asStringUriOnly()));
			if (contactFound != null) {
				displayNameView.setText(PhoneFormatter.format(contactFound.getFormattedName(this)));
			} else {
				String displayName = CallUtils.getDisplayName(remoteContact);
				displayNameView.setText(PhoneFormatter.format(displayName));
			}
			addressView.setText(PhoneFormatter.format(Contact.extractUser(remoteContact.asStringUriOnly())));
			AppUtils.logDebugDetail("CallOutgoingActivity onResume", "Call: " + (outgoingCall != null ? Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly()) : "null"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Only on dark backgrounds: every text, icon and button drawable gets the same theme
		// color. On light themes the layout's own colors stay.
		if (CallActivity.isColorDark(getColor(2131100509))) {
			final int thempeColor = ContextCompat.getColor(this, 2131099691);

			if (displayNameView != null) {
				displayNameView.setTextColor(thempeColor);
			}

			if (addressView != null) {
				addressView.setTextColor(thempeColor);
			}

			if (subtitleView != null) {
				subtitleView.setTextColor(thempeColor);
			}

			if (speakerRouteView != null) {
				speakerRouteView.setColorFilter(thempeColor);
			}

			if (headsetRouteView != null) {
				headsetRouteView.setColorFilter(thempeColor);
			}

			if (bluetoothRouteView != null) {
				bluetoothRouteView.setColorFilter(thempeColor);
			}

			if (muteButton != null) {
				Drawable drawable = ContextCompat.getDrawable(this, 2131231488);

				if (drawable != null) {
					drawable.setTint(thempeColor);
					muteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				}

				muteButton.setTextColor(thempeColor);
			}

			if (speakerToggle != null) {
				Drawable drawable = ContextCompat.getDrawable(this, 2131231491);

				if (drawable != null) {
					drawable.setTint(thempeColor);
					speakerToggle.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
				}

				speakerToggle.setTextColor(thempeColor);
			}

			if (audioRouteButton != null) {
				Drawable drawable = ContextCompat.getDrawable(this, 2131231475);

				if (drawable != null) {
					drawable.setTint(thempeColor);
					audioRouteButton.setTextColor(thempeColor);
				}

				audioRouteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			}
		}

		// Bluetooth: Show the audio route button only if there are BT devices available
		if (outgoingCall != null && MyConnectionService.hasConnections() ?
				MyConnectionList.findConnection(outgoingCall.getCallLog().getCallId(), Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly())) != null && MyConnectionList.findConnection(outgoingCall.getCallLog().getCallId(), Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly())).hasBluetoothDevices() : AudioRouteHelper.hasBluetoothOutput()) {

			// Reached when the call's connection reports Bluetooth devices or, with no
			// connections, when AudioRouteHelper finds a Bluetooth output.
			boolean bluetoothAvailable = BluetoothManager.getInstance().isBluetoothConnected();

			if (MyConnectionService.hasConnections()) {
				AppUtils.logDebugDetail("CallOutgoingActivity", "setAudioRoute 12");
				if (outgoingCall != null) {
					String callId = outgoingCall.getCallLog().getCallId();
					String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());
					MyConnection myconnection = MyConnectionList.findConnection(callId, address);

					if (myconnection != null) {
						AppUtils.logDebugDetail("CallOutgoingActivity", "setAudioRoute 22");
						// Listen for the audio route change
						MyConnectionList.setAudioRouteListener(routeCallback);

						// The requested route is recorded in the session before the connection is
						// asked for it.
						UserSession.instance.audioRoute = CallAudioState.ROUTE_BLUETOOTH;

						myconnection.setAudioRoute(CallAudioState.ROUTE_BLUETOOTH);
						// The counter restarts so retryAudioRoute gets its full three repeats for
						// this request; its first check runs 1000 ms later on the same handler.
						routeAttempts = 0; // Reset the attempts counter

						// Follow up on the route change after a delay
						final Handler handler = new Handler();
						handler.postDelayed(() -> retryAudioRoute(CallAudioState.ROUTE_BLUETOOTH, handler), 1000L);
					}
				}
			} else {
				// As in onCreate, BluetoothManager is only asked when no Bluetooth link is
				// connected yet.
				if (!bluetoothAvailable) {
					BluetoothManager.getInstance().routeAudioToBluetooth();
				}
			}

			try {
				audioRouteButton.setVisibility(View.VISIBLE);
				speakerToggle.setVisibility(View.GONE);
				AppUtils.logDebugDetail("CallOutgoingActivity", "Bluetooth device available, showing audio route button and hiding speaker button");
			} catch (NullPointerException npe) {
				AppUtils.logError("Bluetooth: Audio routes mMenu disabled on tablets for now (2)");
			}

		} else {
			try {
				audioRouteButton.setVisibility(View.GONE);
				speakerToggle.setVisibility(View.VISIBLE);
				AppUtils.logDebugDetail("CallOutgoingActivity", "Bluetooth device NOT available, hiding audio route button and showing speaker button");
			} catch (NullPointerException npe) {
				AppUtils.logError("Bluetooth: Audio routes mMenu disabled on tablets for now (3)");
			}
		}

		// Without connections the route views are marked here. Bluetooth is selected when
		// BluetoothManager is using it, which also clears speakerOn. Otherwise the earpiece is
		// selected, or the speaker on a tablet without an earpiece, and a speakerOn left from
		// earlier overrides both with the speaker.
		if (!MyConnectionService.hasConnections()) {
			try {
				speakerRouteView.setSelected(false);
				if (BluetoothManager.getInstance().isUsingBluetoothRoute()) {
					speakerOn = false;
					headsetRouteView.setSelected(false);
					bluetoothRouteView.setSelected(true);
				} else {
					if (!hasEarpieceOutput() && isTablet()) {
						speakerRouteView.setSelected(true);
					} else {
						headsetRouteView.setSelected(true);
					}
					bluetoothRouteView.setSelected(false);
					if (speakerOn) {
						speakerRouteView.setSelected(true);
						headsetRouteView.setSelected(false);
						bluetoothRouteView.setSelected(false);
					}
				}
			} catch (NullPointerException npe) {
				AppUtils.logError("Bluetooth: Audio routes mMenu disabled on tablets for now (4)");
			}
		}
	}

	/**
	 * Tries handoffs in order: the connection matching this call, then the service's first
	 * connection, then LinphoneActivity, and last a new CallActivity task with the GoToCall extra.
	 * In every case this screen then finishes.
	 */
	public final void goToActiveCall() {
		if (outgoingCall != null && MyConnectionList.findConnection(outgoingCall.getCallLog().getCallId(), Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly())) != null) {
			AppUtils.logDebugDetail("CallOutgoingActivity", "Going to active call screen through specific MyConnection instance");
			MyConnectionList.findConnection(outgoingCall.getCallLog().getCallId(), Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly()))
					.goToCallActivity(true);
		} else if (MyConnectionService.hasConnections()) {
			AppUtils.logDebugDetail("CallOutgoingActivity", "Going to active call screen through non-specific MyConnection instance");
			MyConnectionService.getFirstConnection().goToCallActivity(true);
		} else if (LinphoneActivity.isInstantiated()) {
			AppUtils.logDebugDetail("CallOutgoingActivity", "Going to active call screen through LinphoneActivity");
			LinphoneActivity.instance.returnToCall();
		} else {
			AppUtils.logDebugDetail("CallOutgoingActivity", "Going to active call screen by calling CallActivity intent directly");
			Intent intent = new Intent(CallOutgoingActivity.this, CallActivity.class);
			intent.putExtra("GoToCall", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		for (int i = 0; i < permissions.length; i++) {
			String permission = permissions[i];
			int result = grantResults[i];
			AppUtils.logInfo("[Permission] " + permission + " is " + (result == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
		}
	}

	@Override
	public final void onPause() {
		// Undoes what onResume set up, in the same shape: listener removed, outgoing-screen flag
		// false, static instance cleared, then the framework pause.
		Core core = CallManager.getCore();
		if (core != null) {
			core.removeListener(callListener);
		}

		CallManager.getInstance().setOutgoingScreenVisible(false);

		instance = null;
		super.onPause();
	}

	@Override
	public final void onStart() {
		// Runs each time the screen starts and asks, in one request with code 0, for whichever of
		// microphone and camera are missing.
		super.onStart();

		ArrayList<String> permissionsToAskFor = new ArrayList<>();
		final int recordAudioPermission = this.getPackageManager().checkPermission(Manifest.permission.RECORD_AUDIO, this.getPackageName());
		AppUtils.logInfo("[Permission] Record audio permission is " + (recordAudioPermission == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
		final int cameraPermission = this.getPackageManager().checkPermission(Manifest.permission.CAMERA, this.getPackageName());
		AppUtils.logInfo("[Permission] Camera permission is " + (cameraPermission == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));

		if (recordAudioPermission != PackageManager.PERMISSION_GRANTED) {
			AppUtils.logInfo("[Permission] Asking for record audio");
			permissionsToAskFor.add(Manifest.permission.RECORD_AUDIO);
		}

		// Because && binds tighter than ||, the camera is requested when the core starts video
		// automatically or, even with no core, when the account allows video.
		if (AccountSettings.getInstance().getCore() != null && AccountSettings.getInstance().getCore().getVideoActivationPolicy().getAutomaticallyInitiate() || AccountSettings.getInstance().isVideoAllowed()) {
			if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
				AppUtils.logInfo("[Permission] Asking for camera");
				permissionsToAskFor.add(Manifest.permission.CAMERA);
			}
		}

		if (permissionsToAskFor.size() > 0) {
			ActivityCompat.requestPermissions(this, permissionsToAskFor.toArray(new String[permissionsToAskFor.size()]), 0);
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (CallManager.isInstantiated()) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_POWER) {
				return super.onKeyDown(keyCode, event);
			} else {
				outgoingCall.terminate();
				ServiceManager.getInstance().removeCall(outgoingCall);
				String callId = outgoingCall.getCallLog().getCallId();
				String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());
				MyConnection connection = MyConnectionList.findConnection(callId, address);
				if (connection != null) {
					// Notify service call is ended
					connection.selfDestroy();
					// Remove connection
					MyConnectionList.removeConnection(outgoingCall.getCallLog().getCallId(), Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly()));
				}
				UserSession.instance.audioRoute = -1;
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (CallManager.isInstantiated()) {
			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_POWER) {
				return super.dispatchKeyEvent(event);
			} else {
				outgoingCall.terminate();
				ServiceManager.getInstance().removeCall(outgoingCall);
				String callId = outgoingCall.getCallLog().getCallId();
				String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());
				MyConnection connection = MyConnectionList.findConnection(callId, address);
				if (connection != null) {
					// Notify service call is ended
					connection.selfDestroy();
					// Remove connection
					MyConnectionList.removeConnection(outgoingCall.getCallLog().getCallId(), Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly()));
				}
				UserSession.instance.audioRoute = -1;
				finish();
			}
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	public final void onWindowFocusChanged(boolean hasFocus) {
		// Only logs the change and forwards it to LinphoneService.
		AppUtils.logDebugDetail("CallOutgoingActivity", "onWindowFocusChanged, hasFocus: " + hasFocus);
		LinphoneService.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Computes the screen diagonal in inches from pixel counts and per-axis dpi. Example:
	 * 1080×1920 at 480 dpi gives 2.25 and 4 inches, a diagonal near 4.59, so false. 1600×2560 at
	 * 320 dpi gives 5 and 8 inches, near 9.43, so true.
	 */
	public final boolean isTablet() {
		Display display = this.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches >= 7.8;
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id, so the shared listener set in onCreate serves every
		// button.
		int id = v.getId();

		if (id == 2131362874) {
			// Mute flips the local flag, the button's selection, the session's mic flag and the
			// Core's microphone together.
			muted = !muted;
			muteButton.setSelected(muted);
			UserSession.instance.micEnabled = !muted;
			CallManager.getInstance().core.setMicEnabled(!muted);
		} else if (id == 2131363057) {
			endCall();
		} else if (id == 2131363310) {
			// Without connections, the toggle's own state decides: on routes to the speaker, off
			// to the earpiece. The return skips the connection-based logic below.
			if (!MyConnectionService.hasConnections()) {
				speakerOn = !speakerOn;
				speakerToggle.setSelected(speakerOn);

				if (speakerOn) {
					String callId = outgoingCall.getCallLog().getCallId();
					String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());

					AudioRouteHelper.useSpeakerRoute(MyConnectionList.findConnection(callId, address));
					return;
				} else {
					AppUtils.logDebug("Toggle mSpeaker off, routing back to earpiece");
					String callId = outgoingCall.getCallLog().getCallId();
					String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());

					AudioRouteHelper.useEarpieceRoute(MyConnectionList.findConnection(callId, address));
					return;
				}
			}

			// With connections, the connection's current route decides: earpiece or wired headset
			// switches to the speaker. Any other route, or a missing connection or audio state,
			// switches to the earpiece.
			MyConnection myconnection = outgoingCall != null ? MyConnectionList.findConnection(outgoingCall.getCallLog().getCallId(), Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly())) : null;

			if (myconnection != null && myconnection.getCallAudioState() != null &&
					(myconnection.getCallAudioState().getRoute() == CallAudioState.ROUTE_EARPIECE ||
							myconnection.getCallAudioState().getRoute() == CallAudioState.ROUTE_WIRED_HEADSET)) {
				String callId = outgoingCall.getCallLog().getCallId();
				String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());

				AudioRouteHelper.useSpeakerRoute(MyConnectionList.findConnection(callId, address));
			} else {
				AppUtils.logDebug("Toggle mSpeaker off, routing back to earpiece");
				String callId = outgoingCall.getCallLog().getCallId();
				String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());

				AudioRouteHelper.useEarpieceRoute(MyConnectionList.findConnection(callId, address));
			}
		} else if (id == 2131363202) {
			// Each route view routes the audio, marks only itself selected, sets speakerOn to
			// match, then flips the three route views' visibility.
			String callId = outgoingCall.getCallLog().getCallId();
			String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());

			AudioRouteHelper.useEarpieceRoute(MyConnectionList.findConnection(callId, address));
			speakerOn = false;
			bluetoothRouteView.setSelected(false);
			speakerRouteView.setSelected(false);
			headsetRouteView.setSelected(true);
			toggleRouteButtons();
		} else if (id == 2131363201) {
			String callId = outgoingCall.getCallLog().getCallId();
			String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());

			AudioRouteHelper.useBluetoothRoute(MyConnectionList.findConnection(callId, address));
			speakerOn = false;
			bluetoothRouteView.setSelected(true);
			speakerRouteView.setSelected(false);
			headsetRouteView.setSelected(false);
			toggleRouteButtons();
		} else if (id == 2131363203) {
			String callId = outgoingCall.getCallLog().getCallId();
			String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());

			AudioRouteHelper.useSpeakerRoute(MyConnectionList.findConnection(callId, address));
			speakerOn = true;
			bluetoothRouteView.setSelected(false);
			speakerRouteView.setSelected(true);
			headsetRouteView.setSelected(false);
			toggleRouteButtons();
		} else if (id == 2131361973) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);
			View view;

			// Tablets without an earpiece get their own sheet layout; all other devices get the
			// standard one.
			if (!hasEarpieceOutput() && isTablet()) {
				view = layoutInflater.inflate(2131558454, null);
			} else {
				view = layoutInflater.inflate(2131558453, null);
			}

			// Kept in audioRouteDialog so the clicked* methods can close the sheet.
			audioRouteDialog = new BottomSheetDialog(new ContextThemeWrapper(this, 2132017443));
			audioRouteDialog.setContentView(view);
			audioRouteDialog.show();
		}
	}

	/**
	 * Terminates the call, drops it from ServiceManager, tells the matching connection the call
	 * ended and removes it from MyConnectionList. It then resets the session route to -1 and
	 * closes the screen; the key handlers repeat these steps.
	 */
	public final void endCall() {
		if (outgoingCall != null) {
			outgoingCall.terminate();
			ServiceManager.getInstance().removeCall(outgoingCall);
		}
		String callId = outgoingCall.getCallLog().getCallId();
		String address = Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly());
		MyConnection connection = MyConnectionList.findConnection(callId, address);
		if (connection != null) {
			// Notify service call is ended
			connection.selfDestroy();
			// Remove connection
			MyConnectionList.removeConnection(outgoingCall.getCallLog().getCallId(), Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly()));
		}
		UserSession.instance.audioRoute = -1;
		finish();
	}

	public final void toggleRouteButtons() {
		// The speaker view's visibility decides the direction. If visible, all three route views
		// are hidden and the route button deselected; otherwise all three are shown and it is
		// selected, so each call flips the state.
		if (speakerRouteView.getVisibility() == View.VISIBLE) {
			speakerRouteView.setVisibility(View.INVISIBLE);
			bluetoothRouteView.setVisibility(View.INVISIBLE);
			headsetRouteView.setVisibility(View.INVISIBLE);
			audioRouteButton.setSelected(false);
		} else {
			speakerRouteView.setVisibility(View.VISIBLE);
			bluetoothRouteView.setVisibility(View.VISIBLE);
			headsetRouteView.setVisibility(View.VISIBLE);
			audioRouteButton.setSelected(true);
		}
	}

	public static void displayStatus(CallOutgoingActivity activity, String status) {
		// Passes the status text to LinphoneActivity when it exists; the activity argument is not
		// used, and any exception is only printed.
		try {
			if (LinphoneActivity.isInstantiated()) {
				LinphoneActivity.instance.updateStatus(0, status);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final CallLog getCallLog() throws Exception {
		// Throws instead of returning null when there is no call or call log, so callers inside a
		// try block stop at once.
		if (outgoingCall == null || outgoingCall.getCallLog() == null) {
			throw new Exception("mCall object is null");
		}
		return outgoingCall.getCallLog();
	}

	// Helper method to check if device has an earpiece
	public final boolean hasEarpieceOutput() {
		// After the first call the cached answer is returned. The first call looks up
		// getDevicesForStream and DEVICE_OUT_EARPIECE on AudioManager by name through reflection.
		// Any failure, such as a missing method or field, caches false.
		AudioManager audiomanager = ((AudioManager) this.getSystemService(Context.AUDIO_SERVICE));

		if (hasEarpiece != null) {
			return hasEarpiece;
		}
		try {
			Method method = AudioManager.class.getMethod("getDevicesForStream", int.class);
			int DEVICE_OUT_EARPIECE = AudioManager.class.getField("DEVICE_OUT_EARPIECE").getInt(null); //AudioSystem.DEVICE_OUT_EARPIECE
			int earpiece = (int) method.invoke(audiomanager, AudioManager.STREAM_VOICE_CALL);

			// True only when every bit of the earpiece constant is set in the voice-call stream's
			// device mask; other bits in the mask don't matter.
			if ((earpiece & DEVICE_OUT_EARPIECE) == DEVICE_OUT_EARPIECE) {
				hasEarpiece = true;
			} else {
				hasEarpiece = false;
			}
		} catch (Throwable e) {
			hasEarpiece = false;
		}
		return hasEarpiece;
	}

	/** Asks the connection for the route again, a second apart and at most three times, until it takes. */
	public final void retryAudioRoute(int route, Handler handler) {
		// Stops when the connection is gone, has no audio state, is already on the route, or after
		// three repeats. Trace from onResume: one request, counter at 0. At 1 s the route differs,
		// so attempt 1 is sent and reposted; at 2 s and 3 s attempts 2 and 3 follow. At 4 s
		// routeAttempts is 3, so it stops after at most four requests in all.
		MyConnection connection = outgoingCall == null ? null : MyConnectionList.findConnection(outgoingCall.getCallLog().getCallId(), Contact.extractUser(outgoingCall.getRemoteAddress().asStringUriOnly()));
		if (connection == null || connection.getCallAudioState() == null || connection.getCallAudioState().getRoute() == route || routeAttempts >= 3) {
			return;
		}
		routeAttempts++;
		connection.setAudioRoute(route);
		handler.postDelayed(() -> retryAudioRoute(route, handler), 1000L);
	}

	// Audio route change listener
	public final h_2 routeCallback = new h_2(25, this);

	public static void playBeep(CallOutgoingActivity instance) {
		// Plays a tone on the DTMF stream at full generator volume; the argument is not used.
		new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME).startTone(95);
	}
}
