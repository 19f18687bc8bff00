package app.messaging;

// A group subject form: the name field, the participants picked, and the button that confirms
// them.

import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public final class SearchBarHolder {
    public EditText nameField;
    /**
     * Raw list: any element type can be added, so readers must cast.
     */
    public final List selectedItems = new ArrayList();
    public View confirmButton;
}
