/*
 * Handles settings-sheet clicks by the action code given at construction: 0 opens a feedback
 * prompt, 1 opens the privacy page through an ACTION_VIEW intent, 2 closes the sheet, and any
 * other code closes the fragment's send-logs prompt. For action 0 the prompt depends on the
 * session's major API version: at 44 or higher a non-cancelable custom layout stored in
 * ContactFragment.dialog, otherwise a framework AlertDialog around an EditText built in code.
 */
package app.answering;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import app.activity.listeners.DialogFocusListener;
import app.activity.listeners.PermissionDialogClickListener;
import app.callhistory.UserSession;
import app.chat.tasks.ClickDispatchListener;
import app.chat.tasks.DialogClickListener2;
import app.ui.FocusListener;
import com.lanralin.snapmobileandroid.R;

import org.linphone.LinphoneActivity;

import app.logging.AppUtils;

public final class SettingsClickListener implements View.OnClickListener {

    /**
     * Codes 0 to 2 pick the cases below; any other value, such as the 3 passed for the cancel
     * button, falls to default.
     */
    public final int key_action;
    public final ContactFragment key_this_fragment;

    public SettingsClickListener(ContactFragment fragment, int action) {
        this.key_action = action;
        this.key_this_fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        int action = this.key_action;
        ContactFragment fragment = this.key_this_fragment;

        switch(action) {
            case 0:

                // Used only for the debug log line; the branch below makes its own check against
                // 44.
                boolean hasApi41Plus = UserSession.instance != null && UserSession.instance.getMajorApiVersion() >= 41;
                AppUtils.logDebugDetail("ApiVersionFortyOnePlus", hasApi41Plus+"");

                UserSession session = UserSession.instance;
                // A null session also takes the framework-dialog branch.
                if (session != null && session.getMajorApiVersion() >= 44) {
                    /*
                     * Settings and Send Logs.
                     * */
                    int code = fragment.defaultCode;

                    Context ctx = fragment.getContext();

                    LayoutInflater li = (LayoutInflater)
                            fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null parent because the dialog provides the container.
                    final View dialogView = li.inflate(R.layout.alert_dialog_custom_view, null);

                    final EditText input = (EditText) dialogView.findViewById(R.id.alert_text);

                    androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(fragment.getActivity());
                    dialogBuilder.setView(dialogView);
                    // Back and outside touches do not close it, so it closes through the layout's
                    // buttons or the Go key.
                    dialogBuilder.setCancelable(false);

                    // Stored on the fragment so SendEditorActionListener and the default case can
                    // dismiss it later.
                    fragment.dialog = dialogBuilder.create();

                    // GO makes the keyboard show a Go key, which SendEditorActionListener handles.
                    input.setImeOptions(EditorInfo.IME_ACTION_GO);
                    input.setMaxLines( 4 );
                    input.setOnFocusChangeListener(new FocusListener(1, fragment));
                    input.setOnEditorActionListener(new SendEditorActionListener(fragment, input, ctx));


                    Button btn_send_report = (Button) dialogView.findViewById(R.id.button_enter_message);
                    btn_send_report.setOnClickListener(new ClickDispatchListener(fragment, input, ctx, 7));

                    Button _cancel = (Button) dialogView.findViewById(R.id.button_cancel);
                    _cancel.setOnClickListener(new SettingsClickListener(fragment, 3));

                    if (fragment.dialog != null) {
                        fragment.dialog.show();
                    }

                } else {
                    /*
                     * Settings and Send Logs.
                     * */
                    LinphoneActivity act = (LinphoneActivity) fragment.getActivity();

                    EditText input = new EditText(act);
                    input.setMaxLines( 4 );

                    FrameLayout container = new FrameLayout(act);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    float f = act.getResources().getDisplayMetrics().density;
                    // Margins convert 19dp and 14dp to pixels with the screen density; at density
                    // 2.0 that gives 38 and 28 px, truncated by the int cast.
                    params.leftMargin = (int) (19 * f);
                    params.rightMargin = (int) (14 * f);
                    input.setLayoutParams(params);

                    container.addView(input);

                    AlertDialog dialog = new AlertDialog.Builder(act)
                            .setTitle(act.getString(R.string.feedback))
                            .setMessage(act.getString(R.string.about_dialog))
                            .setPositiveButton(R.string.send, new DialogClickListener2(act, input, 3))
                            .setNegativeButton(R.string.cancel, new PermissionDialogClickListener(act, 11))
                            .create();

                    // The focus listener receives the dialog itself, so it can only be set after
                    // create().
                    input.setOnFocusChangeListener(new DialogFocusListener(dialog));

                    // The FrameLayout carries the margins around the input and becomes the
                    // dialog's custom view before the first show.
                    dialog.setView(container);
                    dialog.show();
                }
                break;
            case 1:
                // The cast throws ClassCastException if the fragment is hosted by any other
                // activity.
                LinphoneActivity activity = (LinphoneActivity) fragment.getActivity();
                Intent privacy = new Intent(Intent.ACTION_VIEW, Uri.parse("https://provider.example/privacy-policy/"));
                activity.startActivity(privacy);
                break;
            case 2:
                // dismiss leads to ContactFragment.onDismiss, which removes the focus listener and
                // notifies the host activity.
                fragment.dismiss();
                break;
            default:
                // send logs dialog
                if (fragment.dialog != null) {
                    fragment.dialog.dismiss();
                }
                break;
        }

    }

}
