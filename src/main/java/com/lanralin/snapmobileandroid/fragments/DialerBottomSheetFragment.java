/*
 * Shows a bottom-sheet dialer with a number field, a dialpad and a filterable, sorted contact
 * list, and either places in-app calls through CallManager or hands numbers to the device's own
 * dialer. onCreateView wires the views, builds the contact adapter once and sets the call buttons
 * from the current call count. onResume refreshes the buttons, consumes any number left in
 * LinphoneActivity.dialerNumber, and rebuilds the adapter if onDestroy cleared it. The static
 * currentInstance points to the sheet from onCreateView or onResume until onPause, and the static
 * isTransferMode is copied from CallActivity.transferMode before the code chooses between calling
 * and transferring. The window focus listener is added in onCreateView and removed on pause,
 * dismiss and destroy.
 */
package com.lanralin.snapmobileandroid.fragments;

import app.util.CallIdMapper;

import app.activity.listeners.CallManager;

import addparticipants.BottomSheetShowListener;
import addparticipants.DialerMenuClickListener;
import addparticipants.DialerStateObserver;
import addparticipants.DialerUpdateCallback;
import addparticipants.WindowFocusLogger;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ContactListAdapter;
import app.callhistory.Contact;
import app.callhistory.NumberOption;
import app.callhistory.ServerContact;
import app.callhistory.ContactCard;
import app.callhistory.UserSession;
import app.common.OptionAdapter;
import app.common.OptionClickListener;
import org.linphone.views.Numpad;
import app.logging.AppUtils;
import app.sheets.DialerSheetCallback;
import app.viewmodel.DialogStateViewModel;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lanralin.snapmobileandroid.objects.ContactComparator;
import com.lanralin.snapmobileandroid.utilities.uicomponents.DialpadButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.linphone.LinphoneActivity;
import org.linphone.LinphoneService;
import org.linphone.call.CallActivity;
import org.linphone.core.Core;
import org.linphone.views.AddressText;
import org.linphone.views.CallButton;
import org.linphone.views.EraseButton;

/**
 * Displays the dialer as a bottom sheet with the dialpad and contacts.
 * Contains the logic for placing calls and activating transfers.
 */
public class DialerBottomSheetFragment extends BottomSheetDialogFragment {
  private static final String TAG = "DialerBottomSheetFragment";
  /**
   * Numbers that are routed to the device's native dialer via {@link #dialNumber}
   * instead of being placed in the app, when a SIM is ready.
   */
  public static final String[] emergencyNumbers = {
      "911",
      "988"
  };
  /**
   * Refreshed from CallActivity.transferMode in showNumberOptions and updateCallButtons; being
   * static, it is shared by every instance.
   */
  public static boolean isTransferMode = false;
  // Views
  public AddressText addressText;
  /**
   * Added to the root view's tree observer at the end of onCreateView and removed in onPause,
   * onDismiss and onDestroy; each removal sits in a try, so a failure there only prints a stack
   * trace.
   */
  public final WindowFocusLogger windowFocusListener = new WindowFocusLogger(0);
  public ImageButton closeButton;
  public ImageView secondaryCallButton;
  public CallButton callButton;
  public View rootView;
  public RecyclerView contactsRecycler;
  public ContactListAdapter contactAdapter;
  public BottomSheetDialog transferDialog;
  /**
   * Set in onCreateView and onResume and cleared in onPause, so it is null while the sheet is
   * paused.
   */
  public static DialerBottomSheetFragment currentInstance;
  public Numpad dialpad;
  /**
   * Click handlers for the secondary button when no call is active, for the secondary button
   * during a call, and for the main button in transfer mode; they are created in onCreateView just
   * before updateCallButtons first uses them.
   */
  public DialerMenuClickListener noCallListener,
      callListener,
      transferListener;

  /**
   * Show a dialog for the user to choose a number, before making a call.
   *
   * @param contact The contact that wants to be called
   */
  public void showNumberOptions( Contact contact) {
    // Returns without effect when the fragment is not attached to an activity.
    AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
    if (baseActivity == null) {
      return;
    }
    isTransferMode = CallActivity.transferMode;
    // Collects numbers in the order extension, work, home, cell; only a value equal to the empty
    // string is skipped.
    ArrayList<NumberOption> options = new ArrayList<>();
    if (!"".equals(contact.getExtension())) {
      options.add(new NumberOption(contact.getExtension(), ContextCompat.getDrawable(baseActivity, 2131231271)));
    }
    if (!"".equals(contact.getWorkNumber())) {
      options.add(new NumberOption(contact.getWorkNumber(), ContextCompat.getDrawable(baseActivity, 2131231271)));
    }
    if (!"".equals(contact.getHomeNumber())) {
      options.add(new NumberOption(contact.getHomeNumber(), ContextCompat.getDrawable(baseActivity, 2131231117)));
    }
    if (!"".equals(contact.getCellNumber())) {
      options.add(new NumberOption(contact.getCellNumber(), ContextCompat.getDrawable(baseActivity, 2131231072)));
    }

    // Two or more numbers open a cancelable picker whose item clicks go to OptionClickListener,
    // exactly one is used directly, and none does nothing.
    if (options.size() > 1) {
      // Show a dialog that allows the user to choose from multiple numbers for this contact
      Dialog dialog = new Dialog(baseActivity);
      dialog.setTitle(2131951737);
      dialog.setContentView(2131558510);
      ((ListView) dialog.findViewById(2131362732)).setAdapter(new OptionAdapter((AppCompatActivity) getActivity(), options));
      ((ListView) dialog.findViewById(2131362732)).setOnItemClickListener(  new   OptionClickListener(this,2,dialog));
      dialog.setCancelable(true);
      dialog.show();
    } else if (options.size() == 1) {
      String selectedPhoneNumber = options.get(0).number;
      // In transfer mode the number is put into the field and the transfer choice sheet opens
      // instead of a call being placed.
      if (isTransferMode){
        addressText.setNumber(selectedPhoneNumber);
        showTransferDialog();
      }else{
        dialNumber(selectedPhoneNumber);
        isTransferMode = false;
        updateCallIcon();
      }
    }
  }

  /**
   * Returns true only when TelephonyManager reports SIM_STATE_READY; a null context gives false.
   */
  public static boolean isSimReady(Context context) {
    if (context == null) {
      return false;
    }

    TelephonyManager telephonyManager =
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

    return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
  }

  public void updateSecondaryCallButton() {
    // Enabled while the core has at least one call or the field holds any text; for example, no
    // calls and an empty field disable it.
    secondaryCallButton.setEnabled((CallManager.getCore() != null && CallManager.getInstance().core.getCallsNb() > 0) || !addressText.getUnformattedNumber().equals(""));
  }

  public void dialNumber(String number) {
    com.microsoft.graph.models.a_2.s("Number dialed is ", number, TAG);

    // A number in the session's native-dial list or in emergencyNumbers opens the system dial
    // screen prefilled with a tel: URI, but only when a SIM is ready; otherwise, including 911
    // with no ready SIM, it is placed as an in-app call.
    boolean findnumber = UserSession.instance.nativeDialNumbers.contains(number);
    boolean isEmergencyCall = Arrays.asList(emergencyNumbers).contains(number);

    if ((findnumber || isEmergencyCall) && isSimReady(getContext())) {
      AppUtils.logDebugDetail(TAG, "Routing user to native dialer");

      Intent intent = new Intent(Intent.ACTION_DIAL);
      intent.setData(Uri.parse("tel:" + number));

      if (getContext() != null) {
        getContext().startActivity(intent);
      }
    } else {
      // Setting the field first lets getUnformattedNumber supply the field's own form of the
      // number for filtering and for both placeCall arguments.
      addressText.setNumber(number);
      filterContacts(addressText.getUnformattedNumber());
      AppUtils.logDebugDetail("DialerBottomSheetFragment", "Number dialed: " + addressText.getUnformattedNumber());
      // The third argument is true only when CallActivity is not already active.
      CallManager.getInstance().placeCall(addressText.getUnformattedNumber(), addressText.getUnformattedNumber(), !CallActivity.isActive());
      addressText.clearNumber();
    }
  }

  public void updateCallButtons() {
    // Returns early until LinphoneActivity exists and the core is available.
    if (!LinphoneActivity.isInstantiated()) {
      return;
    }
    isTransferMode = CallActivity.transferMode;
    Core core = CallManager.getCore();
    if (core == null) {
      return;
    }
    // During a call, transfer mode turns the main button into the transfer trigger with
    // transferListener, otherwise it keeps its own click handling; the secondary button switches
    // to callListener. With no call, both buttons go back to their idle handlers.
    if (core.getCallsNb() > 0) {
      if (isTransferMode){
        callButton.setImageResource(2131231195);
        callButton.setExternalClickListener(transferListener);
      }else {
        updateCallIcon();
        callButton.setOnClickListener(callButton);
      }
      secondaryCallButton.setEnabled(true);
      secondaryCallButton.setImageResource(2131231086);
      secondaryCallButton.setOnClickListener(callListener);
    } else {
      callButton.setOnClickListener(callButton);
      updateCallIcon();
      secondaryCallButton.setEnabled(false);
      secondaryCallButton.setImageResource(2131230988);
      secondaryCallButton.setOnClickListener(noCallListener);
      // Re-enables the secondary button when the field already holds text, overriding the disable
      // a few lines above.
      updateSecondaryCallButton();

    }
    // Runs last, so when the preference holds 0, 1 or 2 or the service is absent, this replaces
    // the transfer image set above.
    updateCallIcon();
  }

  public void showTransferDialog() {
    FragmentActivity context = getActivity();

    if (context == null) return;
    // Inflates the two-row transfer sheet whose rows go to DialerMenuClickListener codes 1 and 2,
    // and keeps the dialog in transferDialog.
    View contentView = getActivity().getLayoutInflater().inflate(2131558455, null);
    ((LinearLayout) contentView.findViewById(2131362079)).setOnClickListener(new DialerMenuClickListener(this,1));
    ((LinearLayout) contentView.findViewById(2131362080)).setOnClickListener(new DialerMenuClickListener(this,2));
    try {
      transferDialog = new BottomSheetDialog(context);
      transferDialog.setContentView(contentView);
      transferDialog.show();
      // Window styling is applied after show(); any exception while creating or showing the dialog
      // is only logged.
      transferDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
      transferDialog.getWindow().setGravity(Gravity.BOTTOM);
    } catch (Exception e) {
      AppUtils.logDebugDetail(TAG, "selectAssistedOrBlindTransfer: " + e.getMessage());
    }
  }

  public void updateCallIcon() {
    Context context = getContext();
    if (context == null) {
      return;
    }
    // Chooses the main button image from the integer "calltype.enable" preference read through
    // CallIdMapper; any value other than 0, 1 or 2 leaves the image unchanged.
    int mCall = CallIdMapper.getInt(PreferenceManager.getDefaultSharedPreferences(context), "calltype.enable");
    if (callButton != null) {
      switch (mCall) {
        case 0:
          callButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231099));
          break;
        case 1:
          callButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231229));
          break;
        case 2:
          callButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231086));
          break;

      }


      // Without a running linphone service, the case-2 image is forced whatever the preference
      // holds.
      if (LinphoneActivity.linphoneService == null) {
        callButton.setImageDrawable(ContextCompat.getDrawable(context, 2131231086));
      }


    }
  }

  public void filterContacts(String input) {
    // Does nothing before the adapter is built or after onDestroy clears it.
    if (contactAdapter == null) {
      return;
    }
    contactAdapter.filter.filter(input);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The view model is scoped to the activity, so its dialog visibility and message values are
    // shared with it, while the observers follow this fragment's lifecycle.
    DialogStateViewModel model = new ViewModelProvider(requireActivity()).get(DialogStateViewModel.class);
    model.dialogVisible.observe(this, new DialerStateObserver(this,0));
    model.dialogMessage.observe(this, new DialerStateObserver(this,1));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the custom layout for dialer bottom sheet
    rootView = inflater.inflate(2131558505, container, false);
    // Opens the sheet fully expanded and attaches the sheet callback.
    BottomSheetBehavior behavior = BottomSheetBehavior.from(rootView.findViewById(2131362012));
    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    behavior.addBottomSheetCallback(new DialerSheetCallback(3, this));
    addressText = rootView.findViewById(2131361915);
    // The field, erase button, call button and dialpad all share one AddressText, so input from
    // any of them lands in the same place.
    addressText.setDialerBottomSheetFragment(this);
    EraseButton erase = rootView.findViewById(2131362436);
    erase.setAddressWidget(addressText);
    callButton = rootView.findViewById(2131362034);
    callButton.setAddressWidget(addressText);
    updateCallIcon();
    dialpad = rootView.findViewById(2131363018);
    if (dialpad != null) {
      dialpad.setAddressWidget(addressText);
      DialpadButton.setAddressWidget(addressText);
    }
    ImageButton chat = rootView.findViewById(2131362170);

    contactsRecycler = rootView.findViewById(2131362040);
    contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
    contactsRecycler.setHasFixedSize(true);

    // The adapter outlives view recreation and is built only when it is null. Limited sessions get
    // device cards plus regular server contacts; other sessions get all three server groups plus
    // device cards. Both are sorted by ContactComparator(1, true), and clicks go to
    // DialerUpdateCallback code 1.
    if (contactAdapter == null) {
      ArrayList<Contact> allContacts = new ArrayList<>();

      if (!UserSession.instance.limitedContacts) {
        allContacts.addAll(ServerContact.regularContacts);
        allContacts.addAll(ServerContact.sharedContacts);
        allContacts.addAll(ServerContact.otherContacts);
        if (ContactCard.allContacts != null) {
          allContacts.addAll(ContactCard.allContacts);
        }
      } else {
        if (ContactCard.allContacts != null) {
          allContacts.addAll(ContactCard.allContacts);
        }
        allContacts.addAll(ServerContact.regularContacts);
      }
      allContacts.sort(new ContactComparator(1, true));
      DialerUpdateCallback mContactClickHandler = new DialerUpdateCallback(this,1);
      contactAdapter = new ContactListAdapter(allContacts, mContactClickHandler, null);
    }

    // An empty filter shows the full list before the adapter is attached.
    contactAdapter.filter.filter("");
    contactsRecycler.setAdapter(contactAdapter);

    secondaryCallButton = rootView.findViewById(2131361909);
    // Enabled when LinphoneActivity or the core is missing or no call is in progress;
    // updateCallButtons below then sets the final state.
    boolean canTransfer = !LinphoneActivity.isInstantiated() || CallManager.getCore() == null || !(CallManager.getInstance().core.getCallsNb() > 0);
    secondaryCallButton.setEnabled(canTransfer);

    noCallListener = new DialerMenuClickListener(this, 3);
    callListener = new DialerMenuClickListener(this,4);
    transferListener = new DialerMenuClickListener(this,5);
    chat.setOnClickListener(new DialerMenuClickListener(this, 6));

    updateCallButtons();

    // The "SipUri" and "DisplayName" arguments fill the field and filter the list without placing
    // a call.
    if (getArguments() != null) {
      String sipUri = getArguments().getString("SipUri");
      String displayName = getArguments().getString("DisplayName");

      addressText.setNumber(sipUri);
      filterContacts(addressText.getUnformattedNumber());
      if (displayName != null) {
        addressText.setDisplayedName(displayName);
      }
    }

    closeButton = rootView.findViewById(2131362361);
    closeButton.setOnClickListener(new DialerMenuClickListener(this, 0));
    final Core core = CallManager.getCore();
    // The close button is hidden only while the core has a call and the service is running.
    if (core != null && LinphoneActivity.linphoneService != null && core.getCallsNb() != 0) {
      closeButton.setVisibility(View.GONE);
    } else {
      closeButton.setVisibility(View.VISIBLE);
    }
    currentInstance = this;
    rootView.getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);
    return rootView;
  }

  @Override
  public void onDestroy() {
    // Clearing the adapter makes the next onCreateView or onResume rebuild it from the current
    // contact lists.
    contactAdapter = null;
    try {
      rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDestroy();
  }

  @Override
  public void onDismiss(final DialogInterface dialog) {
    try {
      rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Reports lost focus to LinphoneService, then passes the dismissal on to the host activity
    // when it implements OnDismissListener.
    LinphoneService.onWindowFocusChanged(false);
    super.onDismiss(dialog);
    Activity activity = getActivity();
    if (activity instanceof DialogInterface.OnDismissListener) {
      ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
    }
  }

  @Override
  public void onPause() {
    currentInstance = null;
    try {
      rootView.getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    currentInstance = this;
    if (LinphoneActivity.isInstantiated()) {
      LinphoneActivity.instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    // Hides the dialpad in landscape when the boolean resource is false, and shows it otherwise.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !getResources().getBoolean(2131034142)) {
      ((LinearLayout) dialpad).setVisibility(View.GONE);
    } else {
      ((LinearLayout) dialpad).setVisibility(View.VISIBLE);
    }
    updateCallButtons();

        /*
        allow User to Dial directly
         */

    if (LinphoneActivity.isInstantiated()) {
      // A number left by LinphoneActivity fills the field and filters the list. It is dialed at
      // once only when calls are not locked and the boolean resource is true, then cleared so it
      // is handled only once.
      String dialerNumber = LinphoneActivity.dialerNumber;

      if (dialerNumber != null) {
        addressText.setNumber(dialerNumber);
        filterContacts(addressText.getUnformattedNumber());

        boolean isCallLocked = LinphoneActivity.instance.callLocked;
        if (!isCallLocked && getResources().getBoolean(2131034120)) {
          dialNumber(dialerNumber);
        }

        LinphoneActivity.dialerNumber = null;
      }
    }

    // Rebuilds the adapter when onDestroy has cleared it. Here a limited session lists device
    // cards plus server otherContacts, and clicks go to DialerUpdateCallback code 0.
    if (contactAdapter == null) {
      ArrayList<Contact> allContacts;
      if (!UserSession.instance.limitedContacts) {
        allContacts = new ArrayList<>(ServerContact.regularContacts);
        allContacts.addAll(ServerContact.sharedContacts);
        allContacts.addAll(ServerContact.otherContacts);
        if (ContactCard.allContacts != null) {
          allContacts.addAll(ContactCard.allContacts);
        }

      } else {
        allContacts = new ArrayList<>();
        if (ContactCard.allContacts != null) {
          allContacts.addAll(ContactCard.allContacts);
        }
        allContacts.addAll(ServerContact.otherContacts);
      }
      allContacts.sort(new ContactComparator(1, true));

      DialerUpdateCallback myCustomUpdateCallback = new DialerUpdateCallback(this,0);
      contactAdapter  = new ContactListAdapter(allContacts, myCustomUpdateCallback,null);


      contactsRecycler.setAdapter(contactAdapter);
    }
    // Reapplies the current field text as the filter and rebinds the dialpad buttons, including
    // the static DialpadButton target, to this sheet's field.
    filterContacts(addressText.getUnformattedNumber());
    if (dialpad != null) {
      dialpad.setAddressWidget(addressText);
      DialpadButton.setAddressWidget(addressText);
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = super.onCreateDialog(savedInstanceState);
    // Any behaviour needed when the dialog is shown is handed to BottomSheetShowListener.
    dialog.setOnShowListener(new BottomSheetShowListener(this,0));

    return dialog;
  }
}
