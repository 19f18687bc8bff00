package app.contacts;

import android.widget.Button;

/**
 * Abstract Button that also receives the dialer's address field through AddressWidgetAware.
 */
public abstract class AddressWidgetButton extends Button implements AddressWidgetAware {
   protected AddressWidgetButton() {
      super(null);
   }
}
