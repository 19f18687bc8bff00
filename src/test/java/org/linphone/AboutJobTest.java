/*
 * Opens About from the side menu and checks the version and build lines. It then sends feedback
 * text and checks two results: a log record in the server's store with the device, user and text,
 * and an intent in phone.elsewhere. That intent is a chooser wrapping a send intent whose stream
 * is a content URI for the log file. The file in the app's external documents directory must hold
 * the same feedback text.
 */
package org.linphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanralin.snapmobileandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import server.Phone;
import server.Store;

/**
 * About, feedback and the log export: the about screen shows the version; feedback sends
 * the typed text in the log report to the server, and the log file is then offered by mail.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {
    private Phone phone;

    @After
    public void close() {
        if (phone != null) {
            phone.close();
        }
    }

    @Test
    public void feedbackSendsTheLogReportAndOffersTheLogFile() throws Exception {
        phone = new Phone().licensed().signedIn("1001@example.test").launch();
        assertTrue(phone.until(() -> phone.current instanceof LinphoneActivity, 20000));
        phone.current.findViewById(R.id.menu_about).performClick();
        // The about screen is a sheet that is opened by name and waited for before its texts are
        // read.
        Dialog about = Sheets.open(phone, "settings_fragment");
        assertTrue(Sheets.texts(about).startsWith("About\nVersion: 4.0.2\nBuild: 1\n"));

        // The layout_Settings row of the about sheet opens the feedback dialog, which is taken as
        // the latest dialog shown.
        about.findViewById(R.id.layout_Settings).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((EditText) feedback.findViewById(R.id.alert_text)).setText("The call dropped after a minute");
        feedback.findViewById(R.id.button_enter_message).performClick();

        // The server log and the outgoing intent are awaited together, since both arrive after the
        // click returns.
        assertTrue(phone.until(() -> !phone.server.store.records("log").isEmpty() && !phone.elsewhere.isEmpty(), 10000));
        JsonObject log = phone.server.store.records("log").get(0);
        // The device is a SIP address that differs from the sign-in address, while the user is the
        // bare extension.
        assertEquals("sip:1001m@example.test", Store.text(log, "device"));
        assertEquals("1001", Store.text(log, "user"));
        // The typed text is surrounded by newlines, so it sits on its own line in the report.
        assertTrue(Store.text(log, "text").contains("\nThe call dropped after a minute\n"));

        Intent chooser = phone.elsewhere.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri logs = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI's path names the file read below, under the tmp folder of the external documents
        // directory.
        assertEquals("content://com.lanralin.snapmobileandroid.provider/log_reports/tmp/logs.txt", logs.toString());
        File file = new File(phone.app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "tmp/logs.txt");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The file's text is passed as the assertion message, so a failure shows its content.
        assertTrue(text, text.startsWith("1001, running Android"));
        assertTrue(text, text.contains("\nThe call dropped after a minute\n"));
    }
}
