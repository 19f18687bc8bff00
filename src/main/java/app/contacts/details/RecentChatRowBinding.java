/*
 * Binds one conversation session to a recent-chat row: name, message text, time, a colored status
 * badge, an icon chosen by whether the owner number is the user's own, and visibility marks. The
 * constructor resolves the twelve-slot binding array from the view tree, clears view tags and
 * schedules a first full pass. executeBindings takes and clears the dirty flags under the lock and
 * derives every value from the session once. It then updates two view groups, each guarded by its
 * own mask. Group titles are built from the participant list after removing duplicates, the
 * subscriber's own number and numbers covered by directory filters.
 */
package app.contacts.details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.lanralin.snapmobileandroid.fragments.tabs.ChatAndSMSFragment;
import com.lanralin.snapmobileandroid.objects.ConversationSession;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import app.callhistory.UserSession;
import androidx.core.content.ContextCompat;
import app.callhistory.Contact;
import app.callhistory.DirectoryFilter;
import app.logging.AppUtils;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Iterator;

public final class RecentChatRowBinding extends ContactItemBaseBinding {
  /**
   * Maps three view ids to slots 9 to 11 of the array mapBindings fills; slots 0 to 8 are the
   * views the constructor reads.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(2131362556, 9);
    sViewsWithIds.put(2131362236, 10);
    sViewsWithIds.put(2131362237, 11);
  }

  /**
   * The -1 start value is replaced by 4 in the constructor. Bit 4 lies in both masks used by
   * executeBindings, so the first pass refreshes every view.
   */
  public long mDirtyFlags = -1L;

  public RecentChatRowBinding(View view) {
    // mapBindings walks the root view and returns an array of 12 entries, indexed as the private
    // constructor casts them.
    this(view, mapBindings(view, 12, sViewsWithIds));
  }
  private RecentChatRowBinding(View view, Object[] bindings) {
    super(view, (CircleImageView) bindings[3], (ImageView) bindings[4], (ImageView) bindings[2], (TextView) bindings[5], (TextView) bindings[7], (AppCompatImageView) bindings[6], (TextView) bindings[8], (CircleImageView) bindings[1]);
    // Tags on the bound views are cleared so the layout's binding tags do not stay on them;
    // setRootTag then links the root view to this binding.
    this.statusBadge.setTag(null);
    this.statusIcon.setTag(null);
    this.visibilityIcon.setTag(null);
    this.nameText.setTag(null);
    this.messageText.setTag(null);
    this.muteIcon.setTag(null);
    this.timeText.setTag(null);
    this.visibilityBadge.setTag(null);
    ((RelativeLayout) bindings[0]).setTag(null);
    setRootTag(view);
    synchronized(this) {
      this.mDirtyFlags = 4L;
    }
    // requestRebind schedules executeBindings rather than running it, so the views are filled on a
    // later frame.
    requestRebind();
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Clearing under the lock means a change made during this pass sets its bit again and is
      // picked up by the next one.
      dirtyFlags = this.mDirtyFlags;
      this.mDirtyFlags = 0L;
    }

    ConversationSession session = this.contact;
    Context context = this.context;
    // Bits 1, 2 and 4 gate the values for the name and visibility views; only bits 1 and 4 gate
    // the badge, message, icon and time values.
    long sessionDirty = 7L & dirtyFlags;
    int sortOrder;
    String messageText;
    String timestamp;
    boolean notOwnAddress;
    String pendingText;
    Contact secondaryContact;
    String readState;
    ArrayList participants;
    String displayName;
    boolean contactVisible;
    if (sessionDirty != 0L) {
      if ((dirtyFlags & 5L) != 0L) {
        boolean isOwnAddress;
        if (session != null) {
          String ownerNumber = session.ownerNumber;
          // The user part is the text before the first "@". If it has ten or more characters, the
          // owner number counts as own only when a directory filter prefix equals the full owner
          // number. Shorter users are compared with the subscriber user and domain joined by "@".
          String user = ownerNumber.contains("@") ? ownerNumber.substring(0, ownerNumber.indexOf("@")) : ownerNumber;
          if (user.length() >= 10) {
            isOwnAddress = false;
            ArrayList filters = DirectoryFilter.history;
            if (filters != null && !filters.isEmpty()) {
              Iterator iterator = filters.iterator();
              while (iterator.hasNext()) {
                if (((DirectoryFilter) iterator.next()).prefix.equals(ownerNumber)) {
                  isOwnAddress = true;
                  break;
                }
              }
            }
          } else {
            isOwnAddress = ownerNumber.equals(UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
          }

          Contact primaryContact = session.primaryContact;
          if (primaryContact != null) {
            sortOrder = primaryContact.sortOrder;
          } else {
            // Without a primary contact, sortOrder becomes -1, which hides the status badge and
            // the status icon below.
            sortOrder = -1;
          }

          messageText = session.ownerUid;
          timestamp = session.ownerDomain;
        } else {
          // A null session leaves sortOrder 0, so the badge still shows with its first fill.
          isOwnAddress = false;
          sortOrder = 0;
          messageText = null;
          timestamp = null;
        }

        notOwnAddress = !isOwnAddress;
      } else {
        notOwnAddress = false;
        sortOrder = 0;
        messageText = null;
        timestamp = null;
      }

      if (session != null) {
        pendingText = session.pendingText;
        secondaryContact = session.secondaryContact;
        readState = session.readState;
        participants = session.participants;
        // Display name and visibility both use the binding's context; visibility is false when
        // there is no primary contact.
        displayName = session.getDisplayName(context);
        Contact primaryContact = session.primaryContact;
        if (primaryContact != null) {
          contactVisible = primaryContact.isVisible(context);
        } else {
          contactVisible = false;
        }
      } else {
        contactVisible = false;
        readState = null;
        participants = null;
        secondaryContact = null;
        pendingText = null;
        displayName = null;
      }
    } else {
      contactVisible = false;
      readState = null;
      participants = null;
      secondaryContact = null;
      pendingText = null;
      notOwnAddress = false;
      sortOrder = 0;
      messageText = null;
      timestamp = null;
      displayName = null;
    }

    if ((dirtyFlags & 5L) != 0L) {
      CircleImageView statusBadge = this.statusBadge;
      ArrayList sessions = ConversationSession.sessions;
      // A session with participants is a group, and its badge is made invisible with a placeholder
      // fill. Otherwise sortOrder 0, 1 or 2 shows the badge with one of three fills, -1 hides it,
      // and any other value leaves it unchanged.
      if (participants != null && !participants.isEmpty()) {
        statusBadge.setVisibility(4);
        statusBadge.setImageDrawable(new ColorDrawable(-6710887));
      } else if (sortOrder != -1) {
        switch(sortOrder) {
          case 0:
            statusBadge.setVisibility(0);
            statusBadge.setImageDrawable(new ColorDrawable(-16733696));
            break;
          case 1:
            statusBadge.setVisibility(0);
            statusBadge.setImageDrawable(new ColorDrawable(-6710887));
            break;
          case 2:
            statusBadge.setVisibility(0);
            statusBadge.setImageDrawable(new ColorDrawable(-5636096));
            break;
          default:
            break;
        }
      } else {
        statusBadge.setVisibility(4);
        statusBadge.setImageDrawable(new ColorDrawable(-6710887));
      }

      ImageView statusIcon = this.statusIcon;
      if (participants != null && !participants.isEmpty()) {
        statusIcon.setVisibility(4);
      } else {
        statusIcon.setVisibility(sortOrder == -1 ? 4 : 0);
      }

      TextView messageView = this.messageText;
      messageView.setText(messageText);
      Context messageContext = messageView.getContext();
      // Only a readState of exactly "unread" gives bold text and the first color; any other value,
      // including null, gives normal style.
      if (readState != null && readState.equals("unread")) {
        messageView.setTypeface(null, 1);
        messageView.setTextColor(ContextCompat.getColor(messageContext, 2131099815));
      } else {
        messageView.setTypeface(null, 0);
        messageView.setTextColor(ContextCompat.getColor(messageContext, 2131100441));
      }

      AppCompatImageView muteIcon = this.muteIcon;
      // Rows whose owner number is not the user's own get one image with a themed tint; own rows
      // get the other image with a fixed opaque color from Color.argb.
      if (notOwnAddress) {
        muteIcon.setImageResource(2131231083);
        muteIcon.setColorFilter(ContextCompat.getColor(muteIcon.getContext(), 2131099822));
      } else {
        muteIcon.setImageResource(2131231080);
        muteIcon.setColorFilter(Color.argb(255, 0, 200, 0));
      }

      TextView timeView = this.timeText;
      Fragment chatFragment = ChatAndSMSFragment.instance;
      // Without a ChatAndSMSFragment that has a context, the time falls back to the literal "Just
      // now" instead of formatting the stored value.
      timeView.setText(chatFragment != null && chatFragment.getContext() != null
          ? ContactUtility.formatTime(ChatAndSMSFragment.instance.getContext(), timestamp)
          : "Just now");
    }

    if (sessionDirty != 0L) {
      ImageView visibilityIcon = this.visibilityIcon;
      ArrayList sessions = ConversationSession.sessions;
      // Visibility marks show only for sessions without participants whose primary contact reports
      // visible. Invisible rather than gone keeps their layout space.
      if (contactVisible && (participants == null || participants.isEmpty())) {
        visibilityIcon.setVisibility(0);
      } else {
        visibilityIcon.setVisibility(4);
      }

      TextView nameView = this.nameText;
      Context nameContext = nameView.getContext();
      if (participants != null && !participants.isEmpty()) {
        String title = "";
        // A non-empty pendingText overrides any name built from the participants.
        if (pendingText != null && !pendingText.equals("")) {
          nameView.setText(pendingText);
        } else {
          ArrayList<String> numbers;
          if (participants.isEmpty()) {
            numbers = null;
          } else {
            AppUtils.logDebugDetail("Remove duplicates", participants.toString());
            numbers = new ArrayList<>();
            // Skips duplicates, the own number and numbers covered by a directory filter.
            nextParticipant:
            for (String participant : (ArrayList<String>) participants) {
              // Quotes are stripped before comparison, so a quoted and an unquoted copy of one
              // number count once.
              String number = participant.replaceAll("\"", "");
              if (!numbers.contains(number) && !number.contains(UserSession.getSubscriberUser())) {
                ArrayList filters = DirectoryFilter.history;
                if (filters != null && !filters.isEmpty()) {
                  for (DirectoryFilter filter : (ArrayList<DirectoryFilter>) filters) {
                    if (filter.prefix.contains(number) || filter.prefix.equals(number)) {
                      continue nextParticipant;
                    }
                  }
                }
                numbers.add(number);
              }
            }
          }

          Fragment chatFragment = ChatAndSMSFragment.instance;
          Context fragmentContext;
          if (chatFragment != null) {
            fragmentContext = chatFragment.getContext();
          } else {
            fragmentContext = null;
          }

          // Two numbers give "A and B", using the localized joiner when a context exists. Three or
          // more give the first name and a count of the rest; for example, four numbers give "A,
          // +3 more".
          if (numbers != null && numbers.size() >= 2) {
            if (numbers.size() == 2) {
              Contact first = ContactUtility.findContact(numbers.get(0));
              Contact second = ContactUtility.findContact(numbers.get(1));
              title = new StringBuilder()
                  .append(first != null ? first.getFormattedName(fragmentContext) : PhoneFormatter.format(numbers.get(0)))
                  .append(" ").append(fragmentContext != null ? fragmentContext.getString(2131952097) : "and")
                  .append(" ")
                  .append(second != null ? second.getFormattedName(fragmentContext) : PhoneFormatter.format(numbers.get(1)))
                  .toString();
            } else {
              String more;
              if (fragmentContext == null) {
                more = " more";
              } else {
                more = " " + fragmentContext.getString(2131952101);
              }

              Contact first = ContactUtility.findContact(numbers.get(0));
              int others = numbers.size() - 1;
              title = first == null
                  ? PhoneFormatter.format(numbers.get(0)) + ", +" + others + more
                  : first.getFormattedName(fragmentContext) + ", +" + others + more;
            }
          } else {
            // With fewer than two remaining numbers, the title is the subscriber's own contact
            // name, or stays empty when no such contact is found.
            Contact own = ContactUtility.findContact(UserSession.getSubscriberUser());
            if (own != null) {
              title = own.getFormattedName(fragmentContext);
            }
          }

          nameView.setText(title);
        }
      } else if (secondaryContact == null) {
        nameView.setText(PhoneFormatter.format(displayName));
      } else {
        nameView.setText(secondaryContact.getFormattedName(nameContext));
      }

      if (readState != null && readState.equals("unread")) {
        nameView.setTypeface(null, 1);
        nameView.setTextColor(ContextCompat.getColor(nameContext, 2131099815));
      } else {
        nameView.setTypeface(null, 0);
        nameView.setTextColor(ContextCompat.getColor(nameContext, 2131100441));
      }

      View visibilityBadge = this.visibilityBadge;
      if (contactVisible && (participants == null || participants.isEmpty())) {
        visibilityBadge.setVisibility(0);
      } else {
        visibilityBadge.setVisibility(4);
      }
    }
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      // Reports true while any dirty bit still waits for executeBindings.
      if (this.mDirtyFlags == 0L) {
        return false;
      }
    }
    return true;
  }
}
