/*
 * Starts echo calibration as soon as its view is created and prepares an XML-RPC request to report
 * the outcome. A mode 0 CoreEventListener receives the result and fills and sends request when
 * reportResult is true. onResponse then posts resultRunnable to this fragment's handler.
 */
package com.lanralin.snapmobileandroid.login;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.activity.listeners.CallManager;
import app.answering.TaskRunnable;

import app.settings.AccountSettings;

import org.linphone.core.XmlRpcArgType;
import org.linphone.core.XmlRpcRequest;
import org.linphone.core.XmlRpcRequestListener;
import org.linphone.core.XmlRpcSession;

public class EchoCalibrationFragment extends Fragment implements XmlRpcRequestListener {

    public final Handler handler = new Handler();
    public CoreEventListener ecListener;
    public TaskRunnable resultRunnable;

    public XmlRpcRequest request;
    public XmlRpcSession session;

    /**
     * False by default, so a finished calibration continues login instead of being reported.
     */
    public boolean reportResult = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2131558434, container, false);

        // The listener, session and request must exist before calibration starts, because the
        // result callback reads ecListener, request and session.
        ecListener = new CoreEventListener(0, this);
        resultRunnable = new TaskRunnable(13, this);

        // The server URL is the xmlrpc_url key in the assistant section of the account config, or
        // null if it is absent.
        session = CallManager.getCore().createXmlRpcSession(AccountSettings.getInstance().getConfig().getString("assistant", "xmlrpc_url", null));
        request = session.createRequest(XmlRpcArgType.None, "add_ec_calibration_result");
        request.addListener(this);

        CallManager.getInstance().core.addListener(ecListener);
        CallManager.getInstance().startEchoCalibration();

        return view;
    }

    @Override
    public void onResponse(XmlRpcRequest request) {
        handler.post(resultRunnable);
    }
}
