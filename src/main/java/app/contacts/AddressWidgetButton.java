/*
 * Abstract button built from XML attributes whose subclasses must also accept an address text
 * field.
 */
package app.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public abstract class AddressWidgetButton extends Button implements AddressWidgetAware {
   protected AddressWidgetButton(Context context, AttributeSet attrs) {
      super(context, attrs);
   }
}
