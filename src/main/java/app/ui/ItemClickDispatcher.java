package app.ui;

// Row clicks of the call screen's switch-phone list (kind 3): the picked device gets the call,
// and the list's dialog closes.

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import app.dispatch.DispatchTask;
import app.events.EventDispatchTask;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final EventDispatchTask owner;
    public final int kind;
    public final Dialog dialog;

    public ItemClickDispatcher(EventDispatchTask owner, int kind, Dialog dialog) {
        this.owner = owner;
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // each row reads "device | user agent"
        String device = (String) parent.getItemAtPosition(position);
        new DispatchTask(((DispatchTask) owner.payload).sink, 22, device).run();
        dialog.dismiss();
    }
}
