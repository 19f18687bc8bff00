/*
 * Lets a view be handed the address text field it writes into.
 */
package app.contacts;

import org.linphone.views.AddressText;

public interface AddressWidgetAware {
   void setAddressWidget(AddressText addressText);
}
