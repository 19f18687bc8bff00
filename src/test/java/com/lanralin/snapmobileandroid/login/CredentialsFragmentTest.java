/*
 * Checks that CredentialsFragment copies the host and login arguments into its fields, keeps the
 * host field hidden and shows the login field.
 */
package com.lanralin.snapmobileandroid.login;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CredentialsFragmentTest {

    @Test
    public void prefillsHostAndLoginFromTheArgumentsAndHidesTheHost() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CredentialsFragment fragment = new CredentialsFragment();
        Bundle args = new Bundle();
        args.putString("host", "pbx.example.com");
        args.putString("login", "101@example");
        // The arguments are set before the fragment is added; commitNow runs the transaction at
        // once, so the views exist for the assertions.
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals("pbx.example.com", fragment.hostEdit.getText().toString());
        assertEquals("101@example", fragment.loginEdit.getText().toString());
        assertEquals(View.GONE, fragment.hostEdit.getVisibility());
        assertEquals(View.VISIBLE, fragment.loginEdit.getVisibility());
    }
}
