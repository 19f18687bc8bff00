/*
 * View holding a name label and an avatar image taken from an inflated layout. The inflated layout
 * is not attached to this view, so the two fields are the only way to reach those children.
 */
package app.contacts;

import app.activity.listeners.CallManager;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.linphone.LinphoneActivity;

import app.model.ContactAddress;
import app.model.ContactEntry;

public final class ContactView extends View {
   public final ImageView avatarView;
   public final TextView nameView;

   public ContactView(LinphoneActivity activity) {
      super(activity);
      View view = ((LayoutInflater)activity.getSystemService("layout_inflater")).inflate(2131558483, null);
      this.nameView = (TextView)view.findViewById(2131363289);
      this.avatarView = (ImageView)view.findViewById(2131362194);
   }

   /**
    * With a contact, the name label is set to null text. Without one, the label shows the entry's
    * address.
    */
   public void setContactName(ContactEntry entry) {
      ContactAddress contact = entry.contact;
      TextView nameView = this.nameView;
      if (contact != null) {
         contact.getClass();
         nameView.setText((CharSequence)null);
      } else {
         CallManager.getInstance().core.createFriendWithAddress(entry.getAddress()).getName();
         nameView.setText(entry.getAddress());
      }

   }

   /**
    * Clicks are registered on the avatar image only, not on the whole view.
    */
   public void setListener(OnClickListener listener) {
      this.avatarView.setOnClickListener(listener);
   }
}
