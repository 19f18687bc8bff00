/*
 * Static helpers that fill an avatar layout. Each looks up the same child views by resource id:
 * avatar image, mask, security badge, initials text and overlay. Contacts and bare numbers get
 * initials text only when a boolean resource flag allows it. The security level picks one of three
 * badge images.
 */
package app.contacts;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.linphone.core.ChatRoom;

import app.model.ContactAddress;

public abstract class ContactAvatarUtils {
   /**
    * Shows the avatar and hides the badge and overlay. A null full name is replaced by "null
    * null", which gives the initials "NN". A null view does nothing, but the contact itself must
    * not be null.
    */
   public static void bindContact(ContactAddress contact, View view) {
      if (view != null) {
         ImageView avatarView = (ImageView)view.findViewById(2131362250);
         ImageView maskView = (ImageView)view.findViewById(2131362738);
         ImageView securityView = (ImageView)view.findViewById(2131363243);
         TextView initialsView = (TextView)view.findViewById(2131362543);
         ImageView overlayView = (ImageView)view.findViewById(2131362008);
         avatarView.setVisibility(View.VISIBLE);
         initialsView.setVisibility(View.VISIBLE);
         securityView.setVisibility(View.GONE);
         overlayView.setVisibility(View.GONE);
         Context context = view.getContext();
         boolean showInitials = context.getResources().getBoolean(2131034136);
         String fullName = contact.fullName;
         String name = fullName;
         if (fullName == null) {
            name = "null null";
         }

         initialsView.setText(initialsOf(name));
         // The initials are hidden here and shown again below only when the resource flag is true,
         // so their final visibility depends on that flag alone.
         initialsView.setVisibility(View.GONE);
         avatarView.setVisibility(View.VISIBLE);
         securityView.setVisibility(View.GONE);
         if (showInitials) {
            fullName = contact.fullName;
            if (fullName == null) {
               name = "null null";
            } else {
               name = fullName;
            }

            initialsView.setText(initialsOf(name));
            initialsView.setVisibility(View.VISIBLE);
         }

      }
   }

   /**
    * A number starting with "+" never shows initials, and no number does when the flag is false.
    * Otherwise the initials come from the number's space-separated words, so "555 123" gives "51".
    * An empty result hides the view. A null number or view does nothing.
    */
   public static void bindNumber(View view, String number) {
      if (number != null) {
         if (view != null) {
            ImageView avatarView = (ImageView)view.findViewById(2131362250);
            ImageView maskView = (ImageView)view.findViewById(2131362738);
            ImageView securityView = (ImageView)view.findViewById(2131363243);
            TextView initialsView = (TextView)view.findViewById(2131362543);
            ImageView overlayView = (ImageView)view.findViewById(2131362008);
            avatarView.setVisibility(View.VISIBLE);
            initialsView.setVisibility(View.VISIBLE);
            securityView.setVisibility(View.GONE);
            overlayView.setVisibility(View.GONE);
            boolean showInitials = view.getContext().getResources().getBoolean(2131034136);
            if (number.startsWith("+") || !showInitials) {
               initialsView.setVisibility(View.GONE);
            } else {
               String initials = initialsOf(number);
               if (initials != null && initials.length() > 0) {
                  initialsView.setText(initials);
                  initialsView.setVisibility(View.VISIBLE);
               } else {
                  initialsView.setVisibility(View.GONE);
               }
            }

            securityView.setVisibility(View.GONE);
         }
      }
   }

   /**
    * Takes the first character of each non-empty space-separated word and upper-cases the result.
    * For example, "ada  lovelace" gives "AL", because the empty word from the double space is
    * skipped. Empty input gives an empty string, and null input throws.
    */
   public static String initialsOf(String text) {
      String[] words = text.split(" ");
      StringBuilder builder = new StringBuilder();
      int count = words.length;

      for(int i = 0; i < count; ++i) {
         String word = words[i];
         if (word != null && word.length() > 0) {
            builder.append(word.charAt(0));
         }
      }

      return builder.toString().toUpperCase();
   }

   /**
    * Shows the badge with one image for Safe, another for Encrypted and a third for every other
    * level. If the layout has no badge, nothing changes.
    */
   public static void setSecurityIcon(ChatRoom.SecurityLevel level, RelativeLayout layout) {
      ImageView avatarView = (ImageView)layout.findViewById(2131362250);
      ImageView maskView = (ImageView)layout.findViewById(2131362738);
      ImageView securityView = (ImageView)layout.findViewById(2131363243);
      TextView initialsView = (TextView)layout.findViewById(2131362543);
      ImageView overlayView = (ImageView)layout.findViewById(2131362008);
      if (securityView != null) {
         securityView.setVisibility(View.VISIBLE);
         switch (level) {
            case Safe:
               securityView.setImageResource(2131231444);
               break;
            case Encrypted:
               securityView.setImageResource(2131231443);
               break;
            default:
               securityView.setImageResource(2131231445);
         }
      }

   }
}
