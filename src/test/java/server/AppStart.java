package server;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the server stand-in and the app under Robolectric, as a phone runs it, from
 * the launcher on; prints what the screen shows at each step. Given -Dstart.username and
 * -Dstart.password it types them on the login screen and presses Sign in, as a new user would.
 * Run with: mvn -B test -DskipJobs=true -Dtest=AppStart [-Dstart.username=... -Dstart.password=...]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Phone phone = new Phone();
        try {
            phone.launch();
            // The wait's result is not checked: after 10 s, whatever shows is printed.
            phone.until(() -> phone.current instanceof com.lanralin.snapmobileandroid.login.LoginActivity, 10000);
            show("started", phone);
            String username = System.getProperty("start.username");
            if (username != null) {
                ((EditText) phone.current.findViewById(2131361834)).setText(username);
                ((EditText) phone.current.findViewById(2131361821)).setText(System.getProperty("start.password", ""));
                show("typed the username and password", phone);
                phone.current.findViewById(com.lanralin.snapmobileandroid.R.id.login_password_button).performClick();
                // Half a second of running, not a wait for a condition, so the next print shows
                // whatever state the app reached by then.
                phone.settle(500);
                show("pressed Sign in", phone);
            }
            // Whichever dialog is latest and still showing, such as the licence question, is
            // accepted with its positive button.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                phone.settle(3000);
                show("accepted the dialog", phone);
            }
        } finally {
            phone.close();
        }
    }

    private static void show(String step, Phone phone) {
        System.out.println("== " + step + ": " + (phone.current == null ? "no screen" : phone.current.getClass().getSimpleName()));
        System.out.print(phone.screen());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog:");
            StringBuilder texts = new StringBuilder();
            // Dialog texts are printed apart from the screen's, with password fields masked by
            // Phone.collect.
            Phone.collect(dialog.getWindow().getDecorView(), texts);
            System.out.print(texts);
        }
    }
}
