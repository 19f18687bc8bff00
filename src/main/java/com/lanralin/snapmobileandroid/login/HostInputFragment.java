/*
 * Inflates a form with a hidden host field plus user and extra fields, seeding the host from the
 * fragment arguments. RecoveryRunnable reads userEdit and extraEdit to build a username recovery
 * request.
 */
package com.lanralin.snapmobileandroid.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;

public class HostInputFragment extends Fragment {

    /**
     * Replaced by the host argument whenever arguments exist, and then it may be null if that key
     * is absent.
     */
    public String host = "";

    public EditText hostEdit;
    public EditText userEdit;
    public EditText extraEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            host = getArguments().getString("host");
        }
        View view = inflater.inflate(2131558541, container, false);
        hostEdit = view.findViewById(R.id.hostEdit);
        userEdit = view.findViewById(R.id.userEdit);
        extraEdit = view.findViewById(R.id.extraEdit);
        hostEdit.setText(host);
        hostEdit.setVisibility(View.GONE);
        return view;
    }
}
