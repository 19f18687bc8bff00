package app.call.listeners;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import app.activity.listeners.CallManager;
import app.callhistory.UserSession;
import app.callhistory.Contact;
import app.logging.AppUtils;
import callservice.ServiceManager;

import com.lanralin.snapmobileandroid.objects.MyConnection;
import com.lanralin.snapmobileandroid.objects.MyConnectionList;
import com.lanralin.snapmobileandroid.utilities.AppPrefsUtils;
import com.lanralin.snapmobileandroid.utilities.services.MyConnectionService;

import org.linphone.call.CallActivity;
import org.linphone.call.CallIncomingActivity;
import org.linphone.core.Call;

public final class IncomingCallClickListener implements View.OnClickListener {
  public final int action;
  public final CallIncomingActivity activity;

  public IncomingCallClickListener(CallIncomingActivity activity, int action) {
    this.action = action;
    this.activity = activity;
  }

  @Override
  public final void onClick(View v) {
    switch (this.action) {
      case 0:
        this.activity.answerCall();
        return;
      case 1:
        CallIncomingActivity callActivity = this.activity;
        callActivity.getClass();
        AppUtils.logDebugDetail("CallIncomingActivity", "endAndAnswer");
        callActivity.stopRinging2();
        AppPrefsUtils.vibrateForEvent(8, callActivity);
        String callId = callActivity.incomingCall.getCallLog().getCallId();
        String callRefKey = Contact.extractUser(callActivity.incomingCall.getRemoteAddress().asStringUriOnly());
        MyConnectionService.registry.getClass();
        MyConnection incomingCallConnection = MyConnectionList.findConnection(callId, callRefKey);
        if (callActivity.incomingCall != null) {
          ServiceManager.getInstance().reset();
          ServiceManager.getInstance().setActiveCall(callActivity.incomingCall);
        }
        if (incomingCallConnection != null) {
          AppUtils.logDebugDetail("CallIncomingActivity", "All previous calls terminated and new Call answered");
          Call answeredCall = callActivity.incomingCall;
          AppUtils.logDebugDetail("MyConnection", "onEndAndAnswer");
          if (CallManager.getCore() != null) {
            for (Call call : CallManager.getInstance().core.getCalls()) {
              AppUtils.logDebugDetail("onEndAndAnswer", "Call Address: " + call.getRemoteAddressAsString() + ", Ignored Call: " + UserSession.instance.unusedListL.toString());
              if (call != answeredCall) {
                String otherCallId = call.getCallLog().getCallId();
                String otherAddress = call.getRemoteAddress().asStringUriOnly();
                MyConnectionService.registry.getClass();
                MyConnection otherConnection = MyConnectionList.findConnection(otherCallId, otherAddress);
                if (otherConnection != null) {
                  otherConnection.onDisconnect();
                } else {
                  call.terminate();
                }
              }
            }
          }
          incomingCallConnection.onAnswer();
        } else {
          AppUtils.logDebugDetail("CallIncomingActivity", "incoming call connection is null");
          if (CallManager.getCore() != null) {
            for (Call call : CallManager.getInstance().core.getCalls()) {
              AppUtils.logDebugDetail("CallIncomingActivity", "Call Address: " + call.getRemoteAddressAsString() + ", Ignored Call: " + UserSession.instance.unusedListL.toString());
              if (call != callActivity.incomingCall) {
                call.terminate();
              } else {
                Log.d("CallIncomingActivity", "endAndAnswerCallWithoutTelephony: CallAccept");
                call.accept();
              }
            }
          }
          UserSession.instance.goToCall = true;
          Intent intent = new Intent(callActivity, CallActivity.class);
          intent.putExtra("GoToCall", true);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          callActivity.startActivity(intent);
        }
        UserSession.instance.unusedListL.clear();
        callActivity.callHandled = true;
        return;
      default:
        this.activity.declineCall();
        return;
    }
  }
}
