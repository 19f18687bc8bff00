/*
 * Click handler for GreetingsFragment, where the action number chosen at construction selects the
 * behaviour.
 */
package app.answering;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.callhistory.Greeting;

// action 0 opens the add-greeting dialog, any other action reloads the greetings
public final class GreetingActionListener implements View.OnClickListener {
    public final int action;
    public final GreetingsFragment owner;

    public GreetingActionListener(GreetingsFragment fragment, int i) {
        this.action = i;
        this.owner = fragment;
    }

    @Override
    public final void onClick(View v) {
        int i = this.action;
        GreetingsFragment greetingsFragment = this.owner;
        switch (i) {
            case 0: {
                FragmentActivity activity = greetingsFragment.activity;
                // Nothing is shown while the owning fragment has no activity reference.
                if (activity != null) {
                    new AddGreetingFragment().show(activity.getSupportFragmentManager(), "add_greeting_fragment");
                }
                return;
            }
            default:
                // Calls the Greeting singleton, not the owning fragment, so the owner is only used
                // for action 0.
                Greeting.getInstance().fetchGreetings();
                return;
        }
    }
}
