package app.ui;

// A toolbar's home item: the view it sits in, its title, and the window callback told when it is
// picked while the menu is ready.

import android.view.View;
import android.view.Window;

public final class MenuHolder {
    public final View view;
    public CharSequence menu;
    public Window.Callback callback;
    public boolean menuOpen;

    public MenuHolder(View view, CharSequence menu) {
        this.view = view;
        this.menu = menu;
    }
}
