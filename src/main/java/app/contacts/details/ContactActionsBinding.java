/*
 * Binds one contact-detail row to its views and sends its three click sources back to actions.
 * Setting the contact or presenter stores the value, sets a dirty bit (1 for contact, 2 for
 * presenter, with 4 marking the first pass) and requests a rebind. executeBindings later takes
 * those bits under the lock. When the contact bit or the first-pass bit is set, it pushes the
 * contact's fields into view visibility, text, icon and avatar color. Clicks carry ids 1, 2 and 3
 * into onClickInternal, which acts through the presenter's host fragment.
 */
package app.contacts.details;

import app.util.CallIdMapper;

import app.crypto.keys.StringBuilders;

import app.chat.DialogDismissClickListener;
import app.chat.FfmpegResultCallback;
import app.chat.ContactDetailsFragment2;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;
import com.google.android.material.datepicker.w_2;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanralin.snapmobileandroid.objects.CallTag;
import com.lanralin.snapmobileandroid.objects.ContactInfo;

import app.activity.listeners.CallManager;
import app.callhistory.DirectoryFilter;
import app.callhistory.UserSession;
import app.logging.AppUtils;
import app.callbacks.ContactBindingContract;
import app.chat.ChatContactRemovalRunnable;
import sorting.ContactComparator;
import app.api.ApiClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.linphone.LinphoneActivity;
import org.linphone.call.CallActivity;

/**
 * Fills the view, contact and presenter fields inherited from ContactDetailsHolderBase and reads
 * them back when binding or handling clicks.
 */
public final class ContactActionsBinding extends ContactDetailsHolderBase implements ContactBindingContract {

    /**
     * Pending-change bits: 1 is the contact, 2 the presenter and 4 the first binding. Every
     * read-modify-write shown here holds this object's lock. The constructor's -1 keeps everything
     * dirty until it narrows the value to 4.
     */
    public long mDirtyFlags;
    /**
     * Click sources with ids 1, 2 and 3. executeBindings attaches them to the header, mapIcon and
     * webIcon, and onClickInternal branches on the id.
     */
    public final w_2 mClickCallback1;
    public final w_2 mClickCallback2;
    public final w_2 mClickCallback3;

    /**
     * Collects the 11 views under root into an array, and the private constructor unpacks it by
     * index.
     */
    public ContactActionsBinding(View root) {
        this(root, mapBindings(root, 11, (SparseIntArray)null));
    }

    /**
     * Each bindings index goes to a fixed base-class field, with index 0 as the header layout.
     * Reordering the casts would bind the wrong view to each field.
     */
    private ContactActionsBinding(View root, Object[] bindings) {
        super(root, (ImageView)bindings[7], (ImageView)bindings[5], (ImageView)bindings[9], (ImageView)bindings[10], (CircleImageView)bindings[4], (RelativeLayout)bindings[0], (CircleImageView)bindings[6], (TextView)bindings[8], (TextView)bindings[3], (ImageView)bindings[2], (CircleImageView)bindings[1]);
        this.mDirtyFlags = -1L;
        this.phoneIcon.setTag(null);
        this.emailIcon.setTag(null);
        this.mapIcon.setTag(null);
        this.webIcon.setTag(null);
        this.avatarPrimary.setTag(null);
        this.headerLayout.setTag(null);
        this.avatarSecondary.setTag(null);
        this.nameText.setTag(null);
        this.numberText.setTag(null);
        this.badgeIcon.setTag(null);
        this.avatarTertiary.setTag(null);
        this.setRootTag(root);
        // Each callback carries its source id together with this binding, and those ids are the
        // case labels in onClickInternal.
        this.mClickCallback3 = new w_2(3, 1, this);
        this.mClickCallback2 = new w_2(2, 1, this);
        this.mClickCallback1 = new w_2(1, 1, this);
        // Only bit 4 stays set. The first executeBindings therefore applies the still-null contact
        // and attaches the mapIcon and webIcon listeners.
        synchronized(this) {
            this.mDirtyFlags = 4L;
        }

        this.requestRebind();
    }

    /**
     * Any set bit counts as pending, including the first-pass bit 4.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    /**
     * Bit 2 lies outside the 5 mask that executeBindings tests, so a new presenter changes no
     * view. The presenter is only read when a click arrives.
     */
    @Override
    public final void setPresenter(FfmpegResultCallback presenter) {
        this.presenter = presenter;
        synchronized(this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyChange();
        this.requestRebind();
    }

    /**
     * Sets bit 1 so the next pass recomputes every visibility, text and color from this contact. A
     * null contact removes the header and makes the icons invisible.
     */
    @Override
    public final void setContact(ContactInfo contact) {
        this.contact = contact;
        synchronized(this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyChange();
        this.requestRebind();
    }

    /**
     * Reads contact and presenter when the click happens, so it acts on whatever was set last. Id
     * 1 is the header, 2 is the mapIcon view and 3 is the webIcon view. If the contact or
     * presenter is null, a click does nothing.
     */
    @Override
    public final void onClickInternal(int sourceId) {
        ContactInfo contact;
        FfmpegResultCallback presenter;
        String primaryValue;
        switch(sourceId) {
            case 1:
                contact = this.contact;
                presenter = this.presenter;
                if (contact != null) {
                    // role picks the header action: 1 opens email, 2 a map, 3 a browser, 4
                    // the contact editor. Any other value opens the delete prompt.
                    int actionType = contact.role;
                    if (presenter != null && actionType == 1) {
                        primaryValue = contact.value;
                        // Each header action first hides the host fragment's floating action
                        // button when one exists (8 is View.GONE).
                        FloatingActionButton fab = ((ContactDetailsFragment2)presenter.host).fab;
                        if (fab != null) {
                            fab.setVisibility(8);
                        }

                        // SENDTO with a mailto URI built from the value, so the value becomes the
                        // recipient.
                        Intent emailIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", primaryValue, (String)null));
                        ((ContactDetailsFragment2)presenter.host).startActivity(emailIntent);
                    } else if (presenter != null && actionType == 2) {
                        primaryValue = contact.value;
                        FloatingActionButton fab = ((ContactDetailsFragment2)presenter.host).fab;
                        if (fab != null) {
                            fab.setVisibility(8);
                        }

                        Intent mapIntent = new Intent("android.intent.action.VIEW");
                        // The value becomes the query of a geo URI at 0,0. The intent is pinned to
                        // one package, so startActivity throws ActivityNotFoundException when
                        // nothing in that package handles it.
                        mapIntent.setData(Uri.parse("geo:0,0?q=" + primaryValue));
                        mapIntent.setPackage("com.google.android.apps.maps");
                        ((ContactDetailsFragment2)presenter.host).startActivity(mapIntent);
                    } else if (presenter != null && actionType == 3) {
                        primaryValue = contact.value;
                        FloatingActionButton fab = ((ContactDetailsFragment2)presenter.host).fab;
                        if (fab != null) {
                            fab.setVisibility(8);
                        }

                        if (!primaryValue.startsWith("http://") && !primaryValue.startsWith("https://")) {
                            if (!primaryValue.startsWith("http://") && !primaryValue.startsWith("https://")) {
                                primaryValue = "http://" + primaryValue;
                            } else {
                                primaryValue = "http://www." + primaryValue;
                            }
                        }

                        Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(primaryValue));
                        ((ContactDetailsFragment2)presenter.host).startActivity(webIntent);
                    } else if (presenter != null && actionType == 4) {
                        FloatingActionButton fab = ((ContactDetailsFragment2)presenter.host).fab;
                        if (fab != null) {
                            fab.setVisibility(8);
                        }

                        AppUtils.logDebugDetail("ContactDetailsFragment", "Editing Contact");
                        // Sets the static CallActivity.isTablet flag and then launches
                        // LinphoneActivity with the edit action. The extras carry the fragment's
                        // currentContact and, under contact_number, its display name.
                        CallActivity.isTablet = true;
                        Intent editIntent = new Intent(((ContactDetailsFragment2)presenter.host).getContext(), LinphoneActivity.class);
                        editIntent.setAction("edit_contact_from_call");
                        editIntent.putExtra("contact", (Serializable)((ContactDetailsFragment2)presenter.host).currentContact);
                        editIntent.putExtra("contact_number", ((ContactDetailsFragment2)presenter.host).currentContact.getDisplayName());
                        editIntent.putExtra("Is valid contact", true);
                        ((ContactDetailsFragment2)presenter.host).startActivity(editIntent);
                    } else if (presenter != null) {
                        // Any role other than 1 to 4 builds a confirm dialog from layout and
                        // string resources. The window gets a fully transparent ColorDrawable
                        // background.
                        AppUtils.logErrorDetail("ContactDetailsFragment", "Prompting to Delete Contact");
                        Dialog deleteDialog = new Dialog(((ContactDetailsFragment2)presenter.host).getContext());
                        deleteDialog.setContentView(2131558486);
                        deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        ((TextView)deleteDialog.findViewById(2131362354)).setText(2131951970);
                        ((TextView)deleteDialog.findViewById(2131362352)).setText(2131951971);
                        ((TextView)deleteDialog.findViewById(2131362343)).setText(2131951968);
                        ((TextView)deleteDialog.findViewById(2131362343)).setOnClickListener(v -> {
                            // Deleting runs on the executor; the dialog closes at once.
                            deleteDialog.dismiss();
                            // Passes the presenter field as it stands at tap time, not the local
                            // read when the dialog opened.
                            LinphoneActivity.executor.execute(new ChatContactRemovalRunnable(this.presenter, 0));
                        });
                        ((TextView)deleteDialog.findViewById(2131362345)).setOnClickListener(new DialogDismissClickListener(deleteDialog, 0));
                        deleteDialog.show();
                    }
                }
                break;
            // Needs both presenter and contact. It places a call with the value as both address
            // arguments and false, then tells the payload, if there is one, that a call was
            // placed.
            case 2:
                contact = this.contact;
                presenter = this.presenter;
                if (presenter != null && contact != null) {
                    primaryValue = contact.value;
                    CallManager.getInstance().placeCall(primaryValue, primaryValue, false);
                    // The payload is cast through CallTag to the details fragment, so a payload of
                    // any other type throws ClassCastException.
                    CallTag mainActivity = (CallTag)presenter.payload;
                    if (mainActivity != null) {
                        ((ContactDetailsFragment2)mainActivity).onCallPlaced();
                    }
                }
                break;
            // Opens a chat. If the host activity is LinphoneActivity, it opens the conversation
            // directly under a hashed session id. Any other host relaunches LinphoneActivity with
            // the value as display_chat_from_call.
            case 3:
                contact = this.contact;
                presenter = this.presenter;
                if (presenter != null && contact != null) {
                    primaryValue = contact.value;
                    FloatingActionButton fab = ((ContactDetailsFragment2)presenter.host).fab;
                    if (fab != null) {
                        fab.setVisibility(8);
                    }

                    if (((ContactDetailsFragment2)presenter.host).getActivity() != null && ((ContactDetailsFragment2)presenter.host).getActivity() instanceof LinphoneActivity) {
                        LinphoneActivity mainActivity = (LinphoneActivity) ((ContactDetailsFragment2)presenter.host).getActivity();
                        ContactDetailsFragment2 detailsFragment = (ContactDetailsFragment2)presenter.host;
                        ArrayList<String> sessionIdList = new ArrayList();
                        // The number path needs at least 10 characters before any @. For example,
                        // 5551234567 qualifies and becomes 15551234567, followed by the SMS prefix
                        // if found, user@domain and the domain. The 10-length test for the 1
                        // prefix uses the whole value, so 5551234567@host keeps no prefix.
                        if (primaryValue != null && !primaryValue.equals("") && (primaryValue.contains("@") ? primaryValue.substring(0, primaryValue.indexOf("@")) : primaryValue).length() >= 10) {
                            DirectoryFilter smsDirectory = null;
                            if (DirectoryFilter.history != null && !DirectoryFilter.history.isEmpty()) {
                                // Picks the directory at the index CallIdMapper.getInt reads for
                                // the Saved SMS Number preference. A null or empty history leaves
                                // smsDirectory null, so no prefix is added.
                                smsDirectory = (DirectoryFilter) DirectoryFilter.history.get(CallIdMapper.getInt(detailsFragment.preferences, "Saved SMS Number"));
                            }

                            // ten-digit numbers get the leading country code
                            sessionIdList.add(primaryValue.length() == 10 ? "1" + primaryValue : primaryValue);
                            if (smsDirectory != null) {
                                sessionIdList.add(smsDirectory.prefix);
                            }

                            sessionIdList.add(UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
                            sessionIdList.add(UserSession.getDomain());
                        } else {
                            // Short or empty values get the domain, user@domain and value@domain
                            // instead. A null value makes that last entry null@domain.
                            sessionIdList.add(UserSession.getDomain());
                            sessionIdList.add(UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
                            sessionIdList.add(primaryValue + "@" + UserSession.getDomain());
                        }

                        // sorted participants form an order-independent session id
                        Collections.sort(sessionIdList, new ContactComparator(10, detailsFragment));
                        // The sorted entries are joined with no separator.
                        String sessionId = "";

                        for(int i = 0; i < sessionIdList.size(); ++i) {
                            sessionId = StringBuilders.newBuilder(sessionId).append((String)sessionIdList.get(i)).toString();
                        }

                        // Commas are removed after joining, so they never reach the hash.
                        sessionId = sessionId.replaceAll(",", "");
                        AppUtils.logDebugDetail("Session id before hash", sessionId);
                        // The MD5 hex of the joined string serves as the conversation id, and the
                        // raw value goes along with it.
                        mainActivity.openConversation(primaryValue, null, ApiClient.md5Hex(sessionId), false);
                    } else {
                        CallActivity.isTablet = true;
                        Intent chatIntent = new Intent(((ContactDetailsFragment2)presenter.host).getContext(), LinphoneActivity.class);
                        chatIntent.putExtra("display_chat_from_call", primaryValue);
                        ((ContactDetailsFragment2)presenter.host).startActivity(chatIntent);
                    }
                }
        }

    }

    /**
     * Swaps the dirty bits out under the lock. A setter racing with this pass sets its bit again
     * and requests another pass, so the change is not lost. Contact bits recompute every value,
     * and extra local bits record each branch.
     */
    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ContactInfo contact = this.contact;
        // Bit 1 or bit 4, so the first pass binds even a null contact.
        long contactDirty = dirtyFlags & 5L;
        String contactName = null;
        String labelText;
        boolean headerClickable;
        int primaryIconVisibility;
        int phoneIconVisibility;
        boolean statusNone;
        int mapIconVisibility;
        int secondaryIconVisibility;
        int tertiaryIconVisibility;
        int webIconVisibility;
        int badgeIconVisibility;
        int emailIconVisibility;
        int headerVisibility;
        int status;
        int badgeIconResId;
        if (contactDirty != 0L) {
            boolean showWebIcon;
            boolean showEmailIcon;
            boolean showAvatarSecondary;
            boolean showAvatarTertiary;
            boolean showAvatarPrimary;
            boolean showPhoneIcon;
            boolean showHeader;
            boolean showBadgeIcon;
            boolean showMapIcon;
            if (contact != null) {
                contactName = contact.value;
                badgeIconResId = contact.iconRes;
                showAvatarPrimary = contact.bordered;
                headerClickable = contact.clickable;
                labelText = contact.label;
                showPhoneIcon = contact.callEnabled;
                status = contact.callType;
                showAvatarTertiary = contact.actionEnabled;
                showMapIcon = contact.isNumber;
                showBadgeIcon = contact.highlighted;
                showHeader = contact.visible;
                showWebIcon = contact.actionVisible;
                showEmailIcon = contact.isDetail;
                showAvatarSecondary = contact.showCallIcon;
            } else {
                contactName = null;
                labelText = null;
                showAvatarTertiary = false;
                showAvatarSecondary = false;
                showMapIcon = false;
                showBadgeIcon = false;
                showHeader = false;
                showPhoneIcon = false;
                status = 0;
                showAvatarPrimary = false;
                headerClickable = false;
                badgeIconResId = 0;
                showWebIcon = false;
                showEmailIcon = false;
            }

            if ((dirtyFlags & 5L) != 0L) {
                if (showAvatarPrimary) {
                    dirtyFlags |= 64L;
                } else {
                    dirtyFlags |= 32L;
                }
            }

            if ((dirtyFlags & 5L) != 0L) {
                if (showPhoneIcon) {
                    dirtyFlags |= 1048576L;
                } else {
                    dirtyFlags |= 524288L;
                }
            }

            if ((dirtyFlags & 5L) != 0L) {
                if (showAvatarTertiary) {
                    dirtyFlags |= 16384L;
                } else {
                    dirtyFlags |= 8192L;
                }
            }

            if ((dirtyFlags & 5L) != 0L) {
                if (showMapIcon) {
                    dirtyFlags |= 4096L;
                } else {
                    dirtyFlags |= 2048L;
                }
            }

            if ((dirtyFlags & 5L) != 0L) {
                if (showBadgeIcon) {
                    dirtyFlags |= 16L;
                } else {
                    dirtyFlags |= 8L;
                }
            }

            if ((dirtyFlags & 5L) != 0L) {
                if (showHeader) {
                    dirtyFlags |= 67108864L;
                } else {
                    dirtyFlags |= 33554432L;
                }
            }

            if ((dirtyFlags & 5L) != 0L) {
                if (showWebIcon) {
                    dirtyFlags |= 256L;
                } else {
                    dirtyFlags |= 128L;
                }
            }

            if ((dirtyFlags & 5L) != 0L) {
                if (showEmailIcon) {
                    dirtyFlags |= 65536L;
                } else {
                    dirtyFlags |= 32768L;
                }
            }

            if ((dirtyFlags & 5L) != 0L) {
                if (showAvatarSecondary) {
                    dirtyFlags |= 1024L;
                } else {
                    dirtyFlags |= 512L;
                }
            }

            // 0 is View.VISIBLE and 4 is View.INVISIBLE, so hidden icons keep their space. Only
            // the header below uses 8 (View.GONE) and collapses.
            primaryIconVisibility = showAvatarPrimary ? 0 : 4;
            phoneIconVisibility = showPhoneIcon ? 0 : 4;
            statusNone = status == 0;
            tertiaryIconVisibility = showAvatarTertiary ? 0 : 4;
            mapIconVisibility = showMapIcon ? 0 : 4;
            badgeIconVisibility = showBadgeIcon ? 0 : 4;
            headerVisibility = showHeader ? 0 : 8;
            webIconVisibility = showWebIcon ? 0 : 4;
            emailIconVisibility = showEmailIcon ? 0 : 4;
            secondaryIconVisibility = showAvatarSecondary ? 0 : 4;
            // Bit 131072 means a nonzero status and sends the color choice through the status 1
            // and status 2 checks below.
            if ((dirtyFlags & 5L) != 0L) {
                if (statusNone) {
                    dirtyFlags |= 262144L;
                } else {
                    dirtyFlags |= 131072L;
                }
            }
        } else {
            // Only the presenter changed. These defaults never reach a view, because the view
            // block below also needs the 5 mask.
            labelText = null;
            webIconVisibility = 0;
            secondaryIconVisibility = 0;
            mapIconVisibility = 0;
            emailIconVisibility = 0;
            primaryIconVisibility = 0;
            headerVisibility = 0;
            phoneIconVisibility = 0;
            badgeIconResId = 0;
            statusNone = false;
            headerClickable = false;
            status = 0;
            tertiaryIconVisibility = 0;
            badgeIconVisibility = 0;
        }

        // status 0, 1 and 2 each pick their own color for the secondary avatar
        long statusCheck = dirtyFlags & 131072L;
        boolean statusOne;
        if (statusCheck != 0L) {
            if (contact != null) {
                status = contact.callType;
            }

            // The status is read again from the contact so the check works even if only this bit
            // drives the pass.
            statusOne = status == 1;
            if (statusCheck != 0L) {
                if (statusOne) {
                    dirtyFlags |= 16777216L;
                } else {
                    dirtyFlags |= 8388608L;
                }
            }
        } else {
            statusOne = false;
        }

        // Bit 8388608 is set only for a nonzero status other than 1.
        long otherStatusCheck = dirtyFlags & 8388608L;
        int statusColor;
        if (otherStatusCheck != 0L) {
            boolean statusTwo = status == 2;
            if (otherStatusCheck != 0L) {
                if (statusTwo) {
                    dirtyFlags |= 4194304L;
                } else {
                    dirtyFlags |= 2097152L;
                }
            }

            statusColor = statusTwo ? getColorFromResource(this.avatarSecondary, 2131100507) : 4;
        } else {
            statusColor = 0;
        }

        // Runs after the status-2 choice, so status 1 overrides it. Without bit 131072,
        // statusColor is zeroed, and status 0 then takes its own resource through avatarColor.
        if ((dirtyFlags & 131072L) != 0L) {
            if (statusOne) {
                statusColor = getColorFromResource(this.avatarSecondary, 2131100505);
            }
        } else {
            statusColor = 0;
        }

        long bindContact = dirtyFlags & 5L;
        // Worked cases: callType 0 uses the 2131100506 color resource. 1 sets 131072 and
        // statusOne, giving 2131100505. 2 sets 131072 and then 8388608, giving 2131100507.
        int avatarColor = bindContact != 0L ? (statusNone ? getColorFromResource(this.avatarSecondary, 2131100506) : statusColor) : 0;
        if (bindContact != 0L) {
            // Applied only on passes that carry the contact bit or the first-pass bit.
            this.phoneIcon.setVisibility(phoneIconVisibility);
            this.emailIcon.setVisibility(emailIconVisibility);
            this.mapIcon.setVisibility(mapIconVisibility);
            this.webIcon.setVisibility(webIconVisibility);
            this.avatarPrimary.setVisibility(primaryIconVisibility);
            this.headerLayout.setVisibility(headerVisibility);
            View bindingContract = this.headerLayout;
            // setClickable must come after setOnClickListener, which itself makes the view
            // clickable. In the other order every header would accept taps regardless of
            // contact.clickable.
            bindingContract.setOnClickListener(this.mClickCallback1);
            bindingContract.setClickable(headerClickable);
            // The secondary avatar shows a solid ColorDrawable in the status color chosen above.
            this.avatarSecondary.setImageDrawable(new ColorDrawable(avatarColor));
            this.avatarSecondary.setVisibility(secondaryIconVisibility);
            // nameText shows contact.label, and numberText shows contact.value.
            TextViewBindingAdapter.setText(this.nameText, labelText);
            TextViewBindingAdapter.setText(this.numberText, contactName);
            this.badgeIcon.setImageResource(badgeIconResId);
            this.badgeIcon.setVisibility(badgeIconVisibility);
            this.avatarTertiary.setVisibility(tertiaryIconVisibility);
        }

        // click listeners are attached once, on the first binding
        if ((dirtyFlags & 4L) != 0L) {
            // Ids 2 and 3 lead to the call case and the chat case of onClickInternal.
            this.mapIcon.setOnClickListener(this.mClickCallback2);
            this.webIcon.setOnClickListener(this.mClickCallback3);
        }

    }
}
