/*
 * Splits the chat screen header into a normal bar and a selection toolbar, and gives each toolbar
 * button an ActionClickListener with its action code. It holds the view references and the
 * SelectionAdapter that those listeners and ConfirmDialogClickListener read and change.
 * exitSelectionMode and setSelectionControls are the shared ways to reset or update the buttons.
 */
package app.calllog2;

import android.content.Context;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanralin.snapmobileandroid.R;

public final class SelectionBarController {
    public final Context context;
    public final Fragment fragment;
    public final LinearLayout normalBar;
    public final LinearLayout selectionBar;
    public final ImageView deleteButton;
    public final ImageView editButton;
    public final ImageView selectAllButton;
    public final ImageView deselectAllButton;
    public final int titleResId;

    /**
     * Delete and edit start disabled; codes 0 to 4 map to exit, delete, select all, deselect all
     * and edit.
     */
    public SelectionBarController(View root, Fragment fragment) {
        this.context = root.getContext();
        this.fragment = fragment;

        this.normalBar = root.findViewById(R.id.conversation_header);
        this.selectionBar = root.findViewById(R.id.selection_top_bar);

        ImageView exitBtn = root.findViewById(R.id.exit_selection);
        exitBtn.setOnClickListener(new ActionClickListener(this, 0));

        this.deleteButton = root.findViewById(R.id.delete_selection);
        deleteButton.setEnabled(false);
        deleteButton.setOnClickListener(new ActionClickListener(this, 1));

        this.selectAllButton = root.findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(new ActionClickListener(this, 2));

        this.deselectAllButton = root.findViewById(R.id.deselect_all);
        deselectAllButton.setOnClickListener(new ActionClickListener(this, 3));

        this.editButton = root.findViewById(R.id.edit_selection);
        editButton.setEnabled(false);
        editButton.setOnClickListener(new ActionClickListener(this, 4));

        // Title of the confirmation dialog that the edit button opens.
        this.titleResId = R.string.delete_selection;
    }

    /**
     * Turns adapter selection off and clears all choices before switching bars. It shows
     * normalBar, hides selectionBar and offers deselect-all.
     */
    public static void exitSelectionMode(SelectionBarController owner) {
        // Static so listeners can call it with their owner; selectionAdapter must already be set.
        SelectionAdapter adapter = owner.selectionAdapter;
        adapter.selectionMode = false;
        adapter.selectedItems.clear();
        adapter.notifyDataSetChanged();
        owner.selectionBar.setVisibility(View.GONE);
        owner.normalBar.setVisibility(View.VISIBLE);
        owner.editButton.setEnabled(false);
        owner.selectAllButton.setVisibility(View.GONE);
        owner.deselectAllButton.setVisibility(View.VISIBLE);
    }

    /**
     * Not set by the constructor; every button handler dereferences it, so it must be assigned
     * before the first tap.
     */
    public SelectionAdapter selectionAdapter;

    /**
     * emptySelection true disables edit and false enables it; allSelected true shows deselect-all
     * and hides select-all, false the reverse. ActionClickListener passes (false, true) after
     * select all and (true, false) after deselect all.
     */
    public final void setSelectionControls(boolean emptySelection, boolean allSelected) {
        ImageView edit = this.editButton;
        if (emptySelection) {
            edit.setEnabled(false);
        } else {
            edit.setEnabled(true);
        }
        ImageView selectAll = this.selectAllButton;
        ImageView deselectAll = this.deselectAllButton;
        if (allSelected) {
            selectAll.setVisibility(View.GONE);
            deselectAll.setVisibility(View.VISIBLE);
        } else {
            selectAll.setVisibility(View.VISIBLE);
            deselectAll.setVisibility(View.GONE);
        }
    }
}
