/*
 * Handles taps on the selection toolbar buttons, choosing behaviour by the integer action code its
 * SelectionBarController assigns. Codes 0 to 3 act at once on the shared SelectionAdapter and the
 * bar's buttons; any other code opens a confirmation dialog whose buttons are handled by
 * ConfirmDialogClickListener.
 */
package app.calllog2;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import org.linphone.LinphoneActivity;
import com.lanralin.snapmobileandroid.R;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final SelectionBarController owner;
    public ActionClickListener(SelectionBarController owner, int action) { this.action = action; this.owner = owner; }

    @Override
    public void onClick(View v) {
        // Codes come from SelectionBarController: 0 exit, 1 delete, 2 select all, 3 deselect all,
        // and 4, used by the edit button, falls to default.
        switch (action) {
            case 0: // exitBtn
                SelectionBarController.exitSelectionMode(owner);
                break;
            case 1: // deleteBtn
                // Only runs when the adapter has items; it then clears the selection, sets
                // selectionMode to true and shows the normal bar with select-all offered.
                if (owner.selectionAdapter.getItemCount() > 0) {
                    SelectionAdapter a = owner.selectionAdapter;
                    a.selectionMode = true;
                    a.selectedItems.clear();
                    a.notifyDataSetChanged();
                    owner.selectionBar.setVisibility(View.GONE);
                    owner.normalBar.setVisibility(View.VISIBLE);
                    owner.editButton.setEnabled(false);
                    owner.selectAllButton.setVisibility(View.VISIBLE);
                    owner.deselectAllButton.setVisibility(View.GONE);
                    owner.selectionBar.setVisibility(View.GONE);
                    owner.normalBar.setVisibility(View.VISIBLE);
                }
                break;
            case 2: { // selectAll
                SelectionAdapter a = owner.selectionAdapter;
                // Each position from 0 to the item count minus one is marked selected.
                for (int i = 0; i < a.getItemCount(); i++) {
                    a.selectedItems.put(i, true);
                    a.notifyDataSetChanged();
                }
                // Enables the edit button and swaps select-all for deselect-all.
                a.listener.setSelectionControls(false, true);
                break;
            }
            case 3: { // deselectAll
                SelectionAdapter a = owner.selectionAdapter;
                a.selectedItems.clear();
                // An empty selection disables edit and shows select-all again.
                a.listener.setSelectionControls(true, false);
                a.notifyDataSetChanged();
                break;
            }
            default: // other
                // LinphoneActivity.instance must be set before this point, or this throws
                // NullPointerException.
                LinphoneActivity activity = LinphoneActivity.instance;
                // The dialog title is the string that titleResId names.
                Dialog dialog = activity.displayDialog(owner.context.getString(owner.titleResId));
                Button yes = dialog.findViewById(R.id.fragment_choice_but);
                Button no = dialog.findViewById(R.id.cancel_button);
                // Action 0 runs the deletion and action 1 only dismisses; both then leave
                // selection mode.
                yes.setOnClickListener(new ConfirmDialogClickListener(this, dialog, 0));
                no.setOnClickListener(new ConfirmDialogClickListener(this, dialog, 1));
                dialog.show();
                break;
        }
    }
}
