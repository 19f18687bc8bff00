/*
 * Inflates a credentials form and fills its host and login fields from the fragment arguments,
 * with the host field hidden. The public EditText fields let the owning activity read the entries
 * after onCreateView has run.
 */
package com.lanralin.snapmobileandroid.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.R;

public class CredentialsFragment extends Fragment {

    /**
     * Null until onCreateView runs; RecoveryRunnable reads loginEdit for a password reset request.
     */
    public EditText hostEdit;
    public EditText loginEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without arguments both fields start empty; a bundle lacking a key yields null from
        // getString.
        String host = "";
        String login = "";
        if (getArguments() != null) {
            host = getArguments().getString("host");
            login = getArguments().getString("login");
        }
        View view = inflater.inflate(2131558542, container, false);
        hostEdit = view.findViewById(R.id.credentialsHostEdit);
        loginEdit = view.findViewById(R.id.loginEdit);
        hostEdit.setText(host);
        loginEdit.setText(login);
        hostEdit.setVisibility(View.GONE);
        return view;
    }
}
