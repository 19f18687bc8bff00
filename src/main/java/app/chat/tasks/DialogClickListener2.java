/*
 * Handles the click of several text-input dialogs, with mode choosing what the trimmed text in
 * input is used for. Modes 0 and 2 rename the current chat session, from the bubble activity or
 * from the details fragment. They update the title at once and send the change on
 * LinphoneActivity's executor. Mode 1 checks and saves the user's mobile number. The default mode
 * sends the text as a feedback email.
 */
package app.chat.tasks;

import app.answering.PreferencesFragment;
import app.chat.SessionUpdateTask;
import app.logging.AppUtils;
import validation.PhoneNumberValidator;
import com.lanralin.snapmobileandroid.ChatAndSmsDetailsBubbleActivity;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ChatAndSMSDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ConversationMessageLoader;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import android.content.DialogInterface;
import android.widget.EditText;

import org.linphone.LinphoneActivity;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {

    public final int mode;
    public final EditText input;
    public final Object target;

    public DialogClickListener2(Object target, EditText input, int mode) {
        this.mode = mode;
        this.target = target;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {

                // Renaming needs at least one loaded message. Otherwise only a snackbar is shown
                // and nothing is sent.
                if (ConversationMessageLoader.messages != null && !ConversationMessageLoader.messages.isEmpty()) {
                    ChatAndSmsDetailsBubbleActivity activity = (ChatAndSmsDetailsBubbleActivity) target;
                    activity.notificationSessionName = input.getText().toString().trim();
                    // mode is 0 here, so the runnable takes its rename branch. The title changes
                    // before the server answers and is not reverted if the request fails.
                    LinphoneActivity.executor.submit(new SessionUpdateRunnable(activity, activity.notificationSessionName, mode));
                    activity.toolbar.setTitle(activity.notificationSessionName);
                }
                else {
                    ChatAndSmsDetailsBubbleActivity activity = (ChatAndSmsDetailsBubbleActivity) target;
                    activity.showSnackbar(activity.getString(R.string.messages_empty));
                }
            }
            break;
            case 1: {
                String inputNum = input.getText().toString().trim();
                PreferencesFragment fragment = ((PreferencesFragment) target);

                // The length test counts a leading plus. "+1234567890" has length 11 and starts
                // with "+", so only the digits after the plus are validated. A plus in any other
                // position fails.
                if (inputNum.length() >= 10 && (!inputNum.contains("+") && PhoneNumberValidator.isValid(inputNum) || inputNum.contains("+") && inputNum.indexOf("+") == 0 && PhoneNumberValidator.isValid(inputNum.substring(1)))) {

                    // The raw input is saved to preferences, while the screen and
                    // LinphoneActivity.phoneNumber get the formatted form.
                    fragment.prefs.edit().putString("mobile number", inputNum).apply();
                    ((PreferencesFragment) target).phoneNumberText.setText(PhoneFormatter.format(inputNum));
                    LinphoneActivity.phoneNumber = PhoneFormatter.format(inputNum);
                }
                else {
                    // Exceptions such as requireActivity failing on a detached fragment are caught
                    // and printed.
                    try {
                        // short message about the invalid number
                        com.google.android.material.snackbar.Snackbar.make(((PreferencesFragment) target).requireActivity().getWindow().getDecorView(), ((PreferencesFragment) target).getString(R.string.invalid_mobile_number), -1).show();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            case 2: {
                if (ConversationMessageLoader.messages != null && !ConversationMessageLoader.messages.isEmpty()) {
                    ChatAndSMSDetailsFragment fragment = (ChatAndSMSDetailsFragment) target;
                    fragment.sessionName = input.getText().toString().trim();
                    // SessionUpdateTask with mode 1 is the fragment's counterpart of the rename in
                    // mode 0.
                    LinphoneActivity.executor.submit(new SessionUpdateTask(fragment, fragment.sessionName, 1));
                    ((LinphoneActivity) fragment.getActivity()).setToolbarTitle(fragment.sessionName);
                } else {
                    ChatAndSMSDetailsFragment fragment = (ChatAndSMSDetailsFragment) target;
                    fragment.openScreen(fragment.getString(R.string.messages_empty));
                }
            }
            break;
            default:
                // The trimmed text is passed as-is, and an empty field is not checked here.
                AppUtils.sendFeedbackEmail((LinphoneActivity) target, input.getText().toString().trim());
                break;
        }
    }
}
