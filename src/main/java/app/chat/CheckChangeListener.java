/*
 * Routes a checkbox toggle to one of two actions picked by kind. Kind 0 stores the new state in
 * the NewChatFragment's skipDirectory and mirrors it onto a second CheckBox. Any other kind saves
 * it as the call_prompt_disabled preference.
 */
package app.chat;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object obj1;
    public final Object obj2;

    /**
     * For kind 0, obj must be a NewChatFragment and obj2 a CheckBox; for any other kind, obj2 must
     * be SharedPreferences, or the cast in onCheckedChanged throws.
     */
    public CheckChangeListener(Object obj, int i6, Object obj2) {
        this.kind = i6;
        this.obj1 = obj;
        this.obj2 = obj2;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i6 = this.kind;
        Object obj = this.obj2;
        switch (i6) {
            case 0:
                NewChatFragment newChatFragment = (NewChatFragment) this.obj1;
                newChatFragment.skipDirectory = z;
                ((CheckBox) obj).setChecked(z);
                return;
            default:
                ((SharedPreferences) obj).edit().putBoolean("call_prompt_disabled", z).apply();
                return;
        }
    }
}
