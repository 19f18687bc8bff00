/*
 * One focus-change listener serves three screens; the constructor's kind decides how the target is
 * cast and what a focus change does. Kind 1 changes the soft-input mode of the contact dialog's
 * window on focus gain. Kind 2 swaps which of two chat recyclers is shown. Any other kind sends
 * the text setting's current text to its listener on focus loss.
 */
package app.ui;

import android.view.View;

import app.answering.ContactFragment;
import app.meeting.setup.VideoMeetingChatFragment;
import app.settings.SettingActionListener;

import org.linphone.settings.widget.TextSetting;

public final class FocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        switch (this.kind) {
            case 1:
                if (z) {
                    ((ContactFragment) this.target).dialog.getWindow().setSoftInputMode(5);
                    return;
                }
                return;
            case 2:
                VideoMeetingChatFragment videoMeetingChatFragment = (VideoMeetingChatFragment) this.target;
                // On focus gain the private list is shown (0) and the host list hidden (8); on
                // focus loss this reverses, so one of the two is always showing.
                videoMeetingChatFragment.privateListRecycler.setVisibility(z ? 0 : 8);
                videoMeetingChatFragment.hostListRecycler.setVisibility(z ? 8 : 0);
                return;
            default:
                // Only focus loss commits the edit, and a null listener means the text is dropped.
                if (z) {
                    return;
                }
                TextSetting textSetting = (TextSetting) this.target;
                SettingActionListener settingActionListener = textSetting.listener;
                if (settingActionListener != null) {
                    settingActionListener.onMessage(textSetting.editText.getText().toString());
                    return;
                }
                return;
        }
    }
}
