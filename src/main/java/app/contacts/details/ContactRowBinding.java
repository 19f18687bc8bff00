/*
 * Turns a Contact and a few display options into view state for one row. Each bind method and
 * setter stores its value, ORs one bit into mDirtyFlags under the object lock, notifies observers
 * and requests a rebind. executeBindings then takes and clears the flags atomically and tests them
 * against five masks. It refreshes only the view groups whose inputs changed: the ServerContact
 * avatar and presence views, the title, the subtitle, the initial letter and the unread dot.
 */
package app.contacts.details;

import app.crypto.keys.StringBuilders;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callhistory.Contact;
import app.callhistory.ServerContact;
import app.calllog.ContactFragment;
import phone.PhoneNumberValidator;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ContactRowBinding extends ChatRowBinding {
  /**
   * Static table linking three layout view ids to binding slots 10 to 12, in the form
   * ViewDataBinding.mapBindings accepts.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(2131362050, 10);
    sViewsWithIds.put(2131362236, 11);
    sViewsWithIds.put(2131362237, 12);
  }

  /**
   * One bit per bound value: status 0x1, contact 0x2, unread 0x8, showTimestamp 0x10, context
   * 0x20, searchQuery 0x40, previewMode 0x80. Bit 0x100 belongs to every mask in executeBindings,
   * so setting it refreshes all views. All reads and writes hold the lock on this.
   */
  public long mDirtyFlags;

  @Override
  public final boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit means executeBindings still has work, so a binding whose fields never changed
      // reports nothing pending.
      return mDirtyFlags != 0;
    }
  }

  @Override
  public final void bindSearchQuery(final java.lang.String SearchQuery) {
    // The value is stored before requestRebind schedules the pass, so executeBindings reads the
    // new query. Bit 0x40 sits in both the title mask 0x162 and the subtitle mask 0x14e.
    this.searchQuery = SearchQuery;
    synchronized(this) {
      mDirtyFlags |= 0x40L;
    }
    notifyChange();
    super.requestRebind();
  }

  @Override
  public final void bindContact(final Contact Contact) {
    // Bit 0x2 is in every mask, so a new contact refreshes the whole row, including the avatar
    // block guarded by 0x102.
    this.contact = Contact;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyChange();
    super.requestRebind();
  }

  @Override
  public final void bindUnread(boolean Unread) {
    // Unread only reaches the subtitle mask 0x14e. For non-group rows, a true value forces the
    // display-name form of the subtitle even without an extension.
    this.unread = Unread;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyChange();
    super.requestRebind();
  }

  @Override
  public final void bindStatus(int Status) {
    this.status = Status;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyChange();
    super.requestRebind();
  }

  public final void setHighlighted(boolean highlighted) {
    this.showTimestamp = highlighted;
    synchronized(this) {
      // Bit 0x10 only affects the time view, through mask 0x192.
      mDirtyFlags |= 0x10L;
    }
    notifyChange();
    super.requestRebind();
  }

  public final void setContext(Context context) {
    this.context = context;
    synchronized(this) {
      // Bit 0x20 only affects the title, through mask 0x162.
      mDirtyFlags |= 0x20L;
    }
    notifyChange();
    super.requestRebind();
  }

  public final void setSortMode(int sortMode) {
    this.previewMode = sortMode;
    synchronized(this) {
      // Bit 0x80 only affects the time view, through mask 0x192.
      mDirtyFlags |= 0x80L;
    }
    notifyChange();
    super.requestRebind();
  }

  public ContactRowBinding(View view, CircleImageView avatarView, ImageView presenceIndicator, ImageView verifiedIcon, RelativeLayout rowContainer, TextView titleText, TextView subtitleText, TextView timeText, ImageView unreadDot, TextView statusText, CircleImageView secondaryAvatar) {
    super(view, avatarView, presenceIndicator, verifiedIcon, rowContainer, titleText, subtitleText, timeText, unreadDot, statusText, secondaryAvatar);
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      // Snapshot and clear under the lock: a setter that runs while views are being updated sets
      // its bit again, so its change is applied on the following pass instead of being lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }

    int status = this.status;
    Contact contact = this.contact;
    boolean isGroup = this.isGroup;
    boolean unread = this.unread;
    boolean showTimestamp = this.showTimestamp;
    Context context = this.context;
    String searchQuery = this.searchQuery;
    int previewMode = this.previewMode;
    long unreadDotDirty = 0x103L & dirtyFlags;
    // starred is read only when the unread-dot block will run. For example, bindStatus(0) on a
    // starred contact gives flags 0x1 and unreadDotDirty 0x1, and the dot below becomes visible.
    boolean starred = (0x1ffL & dirtyFlags) != 0L && unreadDotDirty != 0L && contact != null ? contact.starred : false;
    long subtitleDirty = dirtyFlags & 0x14eL;
    long timeDirty = dirtyFlags & 0x192L;
    long titleDirty = dirtyFlags & 0x162L;
    Context fallbackContext = null;
    String formattedName;
    if (titleDirty != 0L && contact != null) {
      formattedName = contact.getFormattedName(context);
    } else {
      formattedName = null;
    }

    if ((dirtyFlags & 0x102L) != 0L) {
      CircleImageView avatarView = this.avatarView;
      // Only a ServerContact with sortOrder other than -1 shows the avatar, presence indicator and
      // status text. The verified icon and secondary avatar also need isVisible to return true.
      boolean isServerContact = contact instanceof ServerContact;
      if (isServerContact) {
        ServerContact serverContact = (ServerContact) contact;
        if (serverContact.sortOrder != -1) {
          avatarView.setVisibility(0);
          // sortOrder 0, 1 and 2 each pick a solid fill for the avatar. Any other value leaves the
          // previous drawable in place while the view is still made visible.
          switch(serverContact.sortOrder) {
            case 0:
              avatarView.setImageDrawable(new ColorDrawable(-16733696));
              break;
            case 1:
              avatarView.setImageDrawable(new ColorDrawable(-6710887));
              break;
            case 2:
              avatarView.setImageDrawable(new ColorDrawable(-5636096));
              break;
            default:
              break;
          }
        } else {
          avatarView.setVisibility(8);
        }
      } else {
        avatarView.setVisibility(8);
      }

      this.presenceIndicator.setVisibility(isServerContact && ((ServerContact) contact).sortOrder != -1 ? 0 : 8);

      ImageView verifiedIcon = this.verifiedIcon;
      if (isServerContact && ((ServerContact) contact).sortOrder != -1) {
        verifiedIcon.setVisibility(((ServerContact) contact).isVisible(verifiedIcon.getContext()) ? 0 : 8);
      } else {
        verifiedIcon.setVisibility(8);
      }

      TextView statusView = this.statusText;
      if (isServerContact && ((ServerContact) contact).sortOrder != -1) {
        statusView.setVisibility(0);
        String message = ((ServerContact) contact).message;
        // A non-empty message follows a middle dot separator, so message "away" becomes "· away";
        // an empty message clears the text.
        statusView.setText(!"".equals(message) ? "\u00b7 " + message : "");
      } else {
        statusView.setVisibility(8);
      }

      View secondaryAvatar = this.secondaryAvatar;
      if (isServerContact) {
        ServerContact serverContact = (ServerContact) contact;
        if (serverContact.sortOrder != -1) {
          secondaryAvatar.setVisibility(serverContact.isVisible(secondaryAvatar.getContext()) ? 0 : 8);
        } else {
          secondaryAvatar.setVisibility(8);
        }
      } else {
        secondaryAvatar.setVisibility(8);
      }
    }

    if (titleDirty != 0L) {
      TextView titleView = this.titleText;
      // The match test lowercases both sides, so a query "AN" takes the highlighting path for the
      // name "Anna". The name passes through PhoneFormatter before highlighting.
      if (searchQuery != null && !searchQuery.equals("") && formattedName.toLowerCase().contains(searchQuery.toLowerCase())) {
        titleView.setText(PhoneNumberValidator.highlightSearchphone(PhoneFormatter.format(formattedName), searchQuery));
      } else {
        titleView.setText(PhoneFormatter.format(formattedName));
      }
    }

    if (subtitleDirty != 0L) {
      TextView subtitleView = this.subtitleText;
      Fragment contactFragment = ContactFragment.instance;
      // fallbackContext is null, so when ContactFragment.instance is missing or has no context, no
      // number labels are added and a label-only subtitle stays empty.
      Context fragmentContext = contactFragment != null && contactFragment.getContext() != null ? ContactFragment.instance.getContext() : fallbackContext;
      if (isGroup) {
        subtitleView.setText(PhoneFormatter.format(contact.getDisplayName()));
      } else {
        String subtitle;
        boolean showsName;
        boolean firstLabel;
        // A non-empty extension or an unread row switches the subtitle to the formatted display
        // name plus a space. showsName then blocks all three number labels.
        if ((contact.getExtension() != null && !contact.getExtension().equals("")) || unread) {
          subtitle = PhoneFormatter.format(contact.getDisplayName()) + " ";
          showsName = true;
          firstLabel = false;
        } else {
          subtitle = "";
          showsName = false;
          firstLabel = true;
        }

        // Only the first label loses its leading separator dot.
        if (contact.getCellNumber() != null && !contact.getCellNumber().equals("") && !showsName && fragmentContext != null) {
          if (firstLabel) {
            // The first label is also trimmed and followed by a space, while later labels are
            // appended as stored. With cell and work numbers present, the result is the cleaned
            // cell label, a space, then the raw work label.
            subtitle = StringBuilders.newBuilder(subtitle).append(fragmentContext.getString(2131952161).replaceAll("\u00b7", "").trim())
                .append(" ").toString();
            firstLabel = false;
          } else {
            subtitle = StringBuilders.newBuilder(subtitle).append(fragmentContext.getString(2131952161)).toString();
          }
        }

        if (contact.getHomeNumber() != null && !contact.getHomeNumber().equals("") && !showsName && fragmentContext != null) {
          if (firstLabel) {
            subtitle = StringBuilders.newBuilder(subtitle).append(fragmentContext.getString(2131952359).replaceAll("\u00b7", "").trim())
                .append(" ").toString();
            firstLabel = false;
          } else {
            subtitle = StringBuilders.newBuilder(subtitle).append(fragmentContext.getString(2131952359)).toString();
          }
        }

        if (contact.getWorkNumber() != null && !contact.getWorkNumber().equals("") && !showsName && fragmentContext != null) {
          if (firstLabel) {
            subtitle = StringBuilders.newBuilder(subtitle).append(fragmentContext.getString(2131952943).replaceAll("\u00b7", "").trim())
                .append(" ").toString();
          } else {
            subtitle = StringBuilders.newBuilder(subtitle).append(fragmentContext.getString(2131952943)).toString();
          }
        }

        // Unlike the title, this match is case-sensitive. It applies only when showsName is true,
        // so a label-only subtitle is always set without highlighting.
        if (searchQuery != null && !searchQuery.equals("") && subtitle.contains(searchQuery) && showsName) {
          subtitleView.setText(PhoneNumberValidator.highlightSearchphone(PhoneFormatter.format(subtitle), searchQuery));
        } else {
          subtitleView.setText(subtitle);
        }
      }
    }

    if (timeDirty != 0L) {
      TextView timeView = this.timeText;
      if (showTimestamp) {
        timeView.setVisibility(0);
        // Sort modes 2 and -1 show the first-name initial; every other mode shows the last-name
        // initial.
        if (previewMode != 2 && previewMode != -1) {
          timeView.setText(contact.getLastNameInitial());
        } else {
          timeView.setText(contact.getInitial(timeView.getContext()));
        }
      } else {
        timeView.setVisibility(8);
      }
    }

    if (unreadDotDirty != 0L) {
      ImageView unreadDot = this.unreadDot;
      // The dot shows only for status 0 on a starred contact; any other status hides it.
      if (status == 0 && starred) {
        unreadDot.setVisibility(0);
      } else {
        unreadDot.setVisibility(8);
      }
    }
  }
}
