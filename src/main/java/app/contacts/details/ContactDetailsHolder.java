/*
 * Binds one contact-detail row from a ContactInfo and turns taps on the row into actions in a
 * ContactDetailsFragment. The row shows a label, a value and a set of icons. The two bind methods
 * store their object, set a bit in mDirtyFlags and request a rebind. executeBindings later takes
 * and clears those bits, and pushes view state only when the ContactInfo bit or the first-bind bit
 * is set. Taps reach onClickInternal through the three w_2 callbacks. It reads the current group
 * and remoteMessage fields and reaches the fragment by casting remoteMessage.d, so both must be
 * bound before a tap does anything.
 */
package app.contacts.details;

import app.api.ApiClient;

import app.callhistory.Contact;
import app.callhistory.ContactCard;
import app.callhistory.DirectoryFilter;
import app.callhistory.UserSession;
import app.chat.DialogDismissClickListener;
import app.crypto.keys.StringBuilders;
import app.logging.AppUtils;

import androidx.databinding.ViewDataBinding;

import app.callbacks.ContactBindingContract;

import app.chat.ContactDeleteRunnable;

import app.util.CallIdMapper;

import sorting.ContactComparator;

import androidx.databinding.adapters.TextViewBindingAdapter;
import com.google.android.material.datepicker.w_2;
import com.google.firebase.messaging.r_2;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.fragments.tabs.details.ContactDetailsFragment;
import com.lanralin.snapmobileandroid.objects.ContactInfo;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.linphone.LinphoneActivity;

/**
 * Holds the 13 views found by mapBindings. Twelve of them go to the superclass constructor, and
 * index 9 is kept here as mboundView11.
 */
public final class ContactDetailsHolder extends MessageRowBinding implements ContactBindingContract {
    /**
     * Pending-change bits, accessed in this class only under synchronized(this). Bit 1 means group
     * changed, bit 2 means remoteMessage changed, and bit 4 means first bind. The constructor
     * replaces the starting -1 with 4.
     */
    public long mDirtyFlags = -1L;
    public final LinearLayout mboundView11;
    public final w_2 mCallback1;
    public final w_2 mCallback2;
    public final w_2 mCallback3;

    public ContactDetailsHolder(View view) {
        // mapBindings collects the tagged views under the root into an array indexed by binding
        // position, and the private constructor unpacks that array.
        this(view, ViewDataBinding.mapBindings(view, 13, null));
    }

    private ContactDetailsHolder(View view, Object[] bindings) {
        super(view, (ImageView)bindings[7], (ImageView)bindings[5], (ImageView)bindings[10], (ImageView)bindings[12], (LinearLayout)bindings[11], (CircleImageView)bindings[4], (RelativeLayout)bindings[0], (CircleImageView)bindings[6], (TextView)bindings[8], (TextView)bindings[3], (ImageView)bindings[2], (CircleImageView)bindings[1]);
        // Each tag is cleared once its view is held in a field.
        this.checkIcon.setTag((Object)null);
        this.muteIcon.setTag((Object)null);
        this.lockIcon.setTag((Object)null);
        this.pinIcon.setTag((Object)null);
        this.container.setTag((Object)null);
        this.avatarPrimary.setTag((Object)null);
        this.avatarContainer.setTag((Object)null);
        this.avatarSecondary.setTag((Object)null);
        this.titleText.setTag((Object)null);
        this.detailText.setTag((Object)null);
        this.badgeIcon.setTag((Object)null);
        this.badgeAvatar.setTag((Object)null);
        this.mboundView11 = (LinearLayout)bindings[9];
        this.mboundView11.setTag((Object)null);
        // Tags the root view so the binding can be found from it.
        this.setRootTag(view);
        // The first argument is the id that onClickInternal receives: 2 dials, 1 runs the row
        // action, 3 opens chat.
        this.mCallback1 = new w_2(2, 1, this);
        this.mCallback2 = new w_2(1, 1, this);
        this.mCallback3 = new w_2(3, 1, this);
        // Bit 4 alone passes the l & 5 test in executeBindings. The first pass therefore fills the
        // row, with every view hidden and no text while group is null, and also installs the
        // container and mboundView11 listeners.
        synchronized(this) {
            this.mDirtyFlags = 4L;
        }

        this.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // True while any change bit is still waiting for executeBindings to clear it.
        synchronized(this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    public final void bindRemoteMessage(r_2 viewModel) {
        // Only bit 2 is set, and executeBindings never acts on it alone, so the views stay
        // unchanged. The new object matters only when a row is tapped.
        this.remoteMessage = viewModel;
        synchronized(this) {
            this.mDirtyFlags |= 2;
        }

        this.notifyChange();
        this.requestRebind();
    }

    @Override
    public final void bindGroup(ContactInfo viewModel) {
        // Bit 1 makes the next executeBindings re-apply every view property from this ContactInfo.
        // A null value clears both texts, hides every icon and makes the avatar container
        // unclickable.
        this.group = viewModel;
        synchronized(this) {
            this.mDirtyFlags |= 1;
        }

        this.notifyChange();
        this.requestRebind();
    }

    /**
     * Every case copies group and remoteMessage into locals and does nothing unless both are
     * non-null. The fragment is reached by casting remoteMessage.d to ContactDetailsFragment, so a
     * d of another type throws ClassCastException.
     */
    @Override
    public final void onClickInternal(int sourceId) {
        ContactInfo msgViewModel;
        r_2 presenterViewModel;
        String inputNeeded;
        switch (sourceId){
            case 1:
                msgViewModel = this.group;
                presenterViewModel = this.remoteMessage;
                if (msgViewModel != null) {
                    // role 1 opens a mail composer, 2 a map search, 3 a browser and 4
                    // contact editing. Any other value asks before deleting.
                    if (msgViewModel.role == 1) {
                        if (presenterViewModel != null) {
                            inputNeeded = msgViewModel.value;
                            ((ContactDetailsFragment)presenterViewModel.d).editFab.setVisibility(8);
                            // Uri.fromParts puts the value in as the scheme-specific part of a
                            // mailto URI, and SENDTO hands it to an app that handles that scheme.
                            Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto",inputNeeded,null));
                            ((ContactDetailsFragment)presenterViewModel.d).startActivity(intent);
                        }
                    } else if(msgViewModel.role == 2){
                        if (presenterViewModel != null) {
                            inputNeeded = msgViewModel.value;
                            ((ContactDetailsFragment)presenterViewModel.d).editFab.setVisibility(8);

                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                            // The value is concatenated unencoded into the query of a geo URI at
                            // 0,0; for example, "1 Main St" gives "geo:0,0?q=1 Main St".
                            intent.setData(Uri.parse("geo:0,0?q="+inputNeeded));
                            // setPackage limits the intent to that one package, so startActivity
                            // throws ActivityNotFoundException if the package is not installed.
                            intent.setPackage("com.google.android.apps.maps");
                            ((ContactDetailsFragment)presenterViewModel.d).startActivity(intent);
                        }
                    }
                    else if(msgViewModel.role == 3){
                        if (presenterViewModel != null) {
                            inputNeeded = msgViewModel.value;
                            ((ContactDetailsFragment)presenterViewModel.d).editFab.setVisibility(8);
                            final String pref = "http://";
                            final String pref_wwww = "http://www.";
                            // Addresses without a scheme get "http://" in front
                            inputNeeded = inputNeeded.startsWith(pref) || inputNeeded.startsWith("https://") ? inputNeeded:(inputNeeded.startsWith(pref) || inputNeeded.startsWith("https://") ? pref_wwww + inputNeeded : pref + inputNeeded);
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(inputNeeded));
                            ((ContactDetailsFragment)presenterViewModel.d).startActivity(intent);
                        }
                    }
                    else if(msgViewModel.role == 4){
                        if (presenterViewModel != null) {
                            // Only a ContactCard is edited in the system contacts editor. Any
                            // other contact type goes to the in-app edit destination below, which
                            // receives the contact as a Serializable.
                            if(((ContactDetailsFragment)presenterViewModel.d).contact instanceof ContactCard) {
                                String numberToEdit = ((ContactDetailsFragment) presenterViewModel.d).contact.getDisplayName();
                                String nameToEdit = ((ContactDetailsFragment) presenterViewModel.d).contact.getFormattedName(((ContactDetailsFragment) presenterViewModel.d).getContext());
                                // Looks up the system contact id by the display name and the
                                // formatted name. A result of -1 or lower counts as not found and
                                // shows a toast instead.
                                long idContact = ContactUtility.getContactIdByName(
                                        ((ContactDetailsFragment) presenterViewModel.d).getContext(), numberToEdit, nameToEdit);
                                AppUtils.logDebugDetail("ContactDetailsFragment", "openNativeEditContactScreen: idContact by PhoneNumber: " + idContact);

                                if (idContact > -1){
                                    ((ContactDetailsFragment)presenterViewModel.d).contactId = idContact;

                                    Intent i = new Intent("android.intent.action.EDIT");
                                    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, idContact);
                                    i.setData(uri);
                                    // This extra asks the contacts editor to finish after saving,
                                    // so control comes back to this activity.
                                    i.putExtra("finishActivityOnSaveCompleted", true);
                                    ((LinphoneActivity) ((ContactDetailsFragment)presenterViewModel.d).requireActivity()).startActivity(i);
                                    ((ContactDetailsFragment)presenterViewModel.d).needsReload = true;

                                }
                                else{
                                    // Shows a string resource by its id. On this path the edit
                                    // button's visibility is left as it was.
                                    Toast.makeText(((ContactDetailsFragment)presenterViewModel.d)
                                            .getContext(), 2131952459, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                            else{
                                ((ContactDetailsFragment)presenterViewModel.d).editFab.setVisibility(8);
                                AppUtils.logDebugDetail("ContactDetailsFragment","Editing Contact");
                                // The edit destination gets the phone-contact flag and the contact
                                // itself. The cast to Serializable throws if the contact type does
                                // not implement it.
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_phone_contact", ((ContactDetailsFragment)presenterViewModel.d).isPhoneContact);
                                bundle.putSerializable("contact", (Serializable)((ContactDetailsFragment)presenterViewModel.d).contact);
                                ((ContactDetailsFragment)presenterViewModel.d).setupTransitions();
                                ((LinphoneActivity) ((ContactDetailsFragment)presenterViewModel.d).requireActivity()).getNavController().navigate(R.id.displayContactInfoEdit, bundle);
                            }
                        }
                    }
                    else{
                        if (presenterViewModel != null) {
                            ((ContactDetailsFragment)presenterViewModel.d).getParentFragment();
                            AppUtils.logErrorDetail("ContactDetailsFragment","Prompting to Delete Contact");
                            final Dialog dialog = new Dialog(((ContactDetailsFragment)presenterViewModel.d).getContext());
                            // setContentView must come first, because the findViewById calls below
                            // search this layout.
                            dialog.setContentView(2131558486);
                            // A transparent ColorDrawable replaces the window background, so only
                            // the layout's own background shows.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            ((TextView)dialog.findViewById(R.id.tv_title)).setText(2131951970);
                            ((TextView)dialog.findViewById(R.id.tv_message)).setText(2131951971);
                            ((TextView)dialog.findViewById(R.id.btn_delete)).setText(2131951968);
                            ((TextView)dialog.findViewById(R.id.btn_delete)).setOnClickListener(v -> {
                                // Deleting runs on the executor; the dialog closes at once.
                                dialog.dismiss();
                                // this.remoteMessage is read when the button is pressed, not when
                                // the dialog opened, so a rebind in between changes what is
                                // passed.
                                LinphoneActivity.executor.execute(new ContactDeleteRunnable(this.remoteMessage, 0));
                            });
                            ((TextView)dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new DialogDismissClickListener(dialog, 1));
                            dialog.show();
                        }
                    }
                }
                return;
            case 2:
                msgViewModel = this.group;
                presenterViewModel = this.remoteMessage;
                if (msgViewModel != null) {
                    if (presenterViewModel != null) {
                        inputNeeded = msgViewModel.value;
                        // Unlike the other cases, this one looks the button up again in the
                        // activity and stores it in editFab before hiding it.
                        AppUtils.logDebugDetail("ContactDetailsFragment", "showDialer: ");
                        ((ContactDetailsFragment)presenterViewModel.d).editFab = (FloatingActionButton)((ContactDetailsFragment)presenterViewModel.d).getActivity().findViewById(R.id.fab);
                        ((ContactDetailsFragment)presenterViewModel.d).editFab.setVisibility(8);
                        // makeCall receives the raw value, not the normalized form used for chat.
                        AppUtils.logDebugDetail("ContactDetailsFragment","Number dialed: "+inputNeeded);
                        ((LinphoneActivity)((ContactDetailsFragment)presenterViewModel.d).getActivity()).makeCall(inputNeeded);
                    }
                }
                return;
            case 3:
                msgViewModel = this.group;
                presenterViewModel = this.remoteMessage;
                if (msgViewModel != null) {
                    if (presenterViewModel != null) {
                        inputNeeded = msgViewModel.value;
                        ((ContactDetailsFragment)presenterViewModel.d).editFab.setVisibility(8);
                        new ArrayList<>().add(((ContactDetailsFragment)presenterViewModel.d).contact);
                        Bundle bundle = new Bundle();
                        // The chat destination gets the raw value as "number" and an explicit null
                        // participant list.
                        bundle.putString("number", inputNeeded);
                        bundle.putStringArrayList("participants", null);
                        String chatAddressToShow = "";
                        ArrayList lista = new ArrayList<>();
                        String contactNumber = PhoneFormatter.normalize(inputNeeded);
                        // The chat session id is built from the sorted participant addresses
                        if ((contactNumber == null || contactNumber.equals("")) || (((contactNumber.contains("@") ? contactNumber.substring(0, contactNumber.indexOf("@")) : contactNumber).length() < 10))) {
                            // This branch is taken when the number is null or empty, or when its
                            // part before any @ is under 10 characters, as with "12345" or
                            // "12345@host". The list is then the domain, the user's own address
                            // and the number on that domain. A null number is joined as the text
                            // "null".
                            lista.add(UserSession.getDomain());
                            lista.add(UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
                            lista.add(contactNumber + "@" + UserSession.getDomain());
                        } else {
                            DirectoryFilter directory = null;
                            // A directory entry is used only when the shared history list is
                            // non-empty. It is picked by the index stored in the fragment's prefs
                            // under "Saved SMS Number", and its prefix joins the participants.
                            ArrayList history = DirectoryFilter.history;
                            if(history != null && !history.isEmpty())
                                directory = (DirectoryFilter) history.get(CallIdMapper.getInt(((ContactDetailsFragment)presenterViewModel.d).prefs, "Saved SMS Number"));
                            // The length test is on the whole string. A plain 10-digit number
                            // gains a leading 1, so 5551234567 becomes 15551234567, but the same
                            // digits followed by an @ part keep their form.
                            if (contactNumber.length() == 10) {
                                contactNumber = "1" + contactNumber;
                            }
                            lista.add(contactNumber);
                            if(directory != null) {
                                lista.add(directory.prefix);
                            }
                            lista.add(UserSession.getSubscriberUser() + "@" + UserSession.getDomain());
                            lista.add(UserSession.getDomain());
                        }
                        // The entries are joined in the comparator's order, not in the order of
                        // the add calls above.
                        Collections.sort(lista, new ContactComparator(11, ((ContactDetailsFragment)presenterViewModel.d)));
                        for (int i = 0; i < lista.size(); i++) {
                            // Each pass appends the next entry to the text so far, with no
                            // separator.
                            chatAddressToShow = StringBuilders.newBuilder(chatAddressToShow).append((String) lista.get(i)).toString();
                        }
                        chatAddressToShow = chatAddressToShow.replaceAll(",","");
                        AppUtils.logDebugDetail("Session id before hash",chatAddressToShow);
                        // The hashed text becomes the chat destination's "id". The raw value is
                        // also stored on the activity as chatNumber before navigating.
                        chatAddressToShow = ApiClient.md5Hex(chatAddressToShow);
                        bundle.putString("id", chatAddressToShow);
                        ((ContactDetailsFragment)presenterViewModel.d).setupTransitions();
                        ((LinphoneActivity)((ContactDetailsFragment)presenterViewModel.d).requireActivity()).chatNumber = inputNeeded;
                        ((LinphoneActivity) ((ContactDetailsFragment)presenterViewModel.d).requireActivity()).getNavController().navigate(R.id.generalChat, bundle);
                    }
                }
                return;
        }
    }

    /**
     * Takes and clears the change bits under the lock, so a bind made while this runs schedules
     * another pass instead of being lost. Bits from 8 upward are set only in the local copy, to
     * record which branch each flag took, and the colour steps below read them back. Views change
     * only when l & 5 is non-zero, and the two fixed listeners are set only on bit 4.
     */
    @Override
    public final void executeBindings() {
        long l;
        synchronized(this) {
            l = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ContactInfo viewModel = this.group;
        // l & 5 is non-zero for a group change or for the first bind; a remoteMessage change alone
        // gives 0.
        long l2 = l & 5;
        String value = null;
        String label;
        boolean clickable;
        int avatarPrimaryVisibility;
        int checkIconVisibility;
        int isDefaultColor;
        int lockIconVisibility;
        int avatarSecondaryVisibility;
        int iconRes;
        int pinIconVisibility;
        int badgeAvatarVisibility;
        int muteIconVisibility;
        int avatarContainerVisibility;
        int colorType;
        int badgeIconVisibility;
        if (l2 != 0) {
            boolean showPinIcon;
            boolean showMuteIcon;
            boolean showAvatarSecondary;
            boolean showBadgeAvatar;
            boolean showAvatarPrimary;
            boolean showCheckIcon;
            boolean showAvatarContainer;
            boolean showBadgeIcon;
            boolean showLockIcon;
            if (viewModel != null) {
                value = viewModel.value;
                iconRes = viewModel.iconRes;
                showAvatarPrimary = viewModel.bordered;
                clickable = viewModel.clickable;
                label = viewModel.label;
                showCheckIcon = viewModel.callEnabled;
                colorType = viewModel.callType;
                showBadgeAvatar = viewModel.actionEnabled;
                showLockIcon = viewModel.isNumber;
                showBadgeIcon = viewModel.highlighted;
                showAvatarContainer = viewModel.visible;
                showPinIcon = viewModel.actionVisible;
                showMuteIcon = viewModel.isDetail;
                showAvatarSecondary = viewModel.showCallIcon;
            } else {
                value = null;
                label = null;
                showBadgeAvatar = false;
                showAvatarSecondary = false;
                showLockIcon = false;
                showBadgeIcon = false;
                showAvatarContainer = false;
                showCheckIcon = false;
                colorType = 0;
                showAvatarPrimary = false;
                clickable = false;
                iconRes = 0;
                showPinIcon = false;
                showMuteIcon = false;
            }
            // Dirty-flag bits for each value the bindings depend on
            if ((l & 5) != 0) {
                if (showAvatarPrimary) {
                    l |= 256;
                } else {
                    l |= 128;
                }
            }

            if ((l & 5) != 0) {
                if (showCheckIcon) {
                    l |= 262144;
                } else {
                    l |= 131072;
                }
            }

            if ((l & 5) != 0) {
                if (showBadgeAvatar) {
                    l |= 4096;
                } else {
                    l |= 2048;
                }
            }

            if ((l & 5) != 0) {
                if (showLockIcon) {
                    l |= 67108864;
                } else {
                    l |= 33554432;
                }
            }

            if ((l & 5) != 0) {
                if (showBadgeIcon) {
                    l |= 64;
                } else {
                    l |= 32;
                }
            }

            if ((l & 5) != 0) {
                if (showAvatarContainer) {
                    l |= 16777216;
                } else {
                    l |= 8388608;
                }
            }

            if ((l & 5) != 0) {
                if (showPinIcon) {
                    l |= 16;
                } else {
                    l |= 8;
                }
            }

            if ((l & 5) != 0) {
                if (showMuteIcon) {
                    l |= 16384;
                } else {
                    l |= 8192;
                }
            }

            if ((l & 5) != 0) {
                if (showAvatarSecondary) {
                    l |= 1024;
                } else {
                    l |= 512;
                }
            }

            // 0 is View.VISIBLE. A false flag gives INVISIBLE (4), which keeps the view's space,
            // except for lockIcon, avatarContainer and pinIcon, which use GONE (8) and drop out of
            // the layout.
            avatarPrimaryVisibility = showAvatarPrimary ? 0 : 4;
            checkIconVisibility = showCheckIcon ? 0 : 4;
            // isDefaultColor is 1 only when callType is 0.
            isDefaultColor = colorType == 0 ? 1 : 0;
            badgeAvatarVisibility = showBadgeAvatar ? 0 : 4;
            lockIconVisibility = showLockIcon ? 0 : 8;
            badgeIconVisibility = showBadgeIcon ? 0 : 4;
            avatarContainerVisibility = showAvatarContainer ? 0 : 8;
            pinIconVisibility = showPinIcon ? 0 : 8;
            muteIconVisibility = showMuteIcon ? 0 : 4;
            avatarSecondaryVisibility = showAvatarSecondary ? 0 : 4;
            if ((l & 5) != 0) {
                if (isDefaultColor != 0) {
                    l |= 0x10000L;
                } else {
                    l |= 0x8000L;
                }
            }
        } else {
            // Reached only without bits 1 and 4; l5 is then 0, so none of these defaults reach a
            // view.
            label = null;
            muteIconVisibility = 0;
            avatarSecondaryVisibility = 0;
            lockIconVisibility = 0;
            badgeIconVisibility = 0;
            avatarPrimaryVisibility = 0;
            avatarContainerVisibility = 0;
            checkIconVisibility = 0;
            pinIconVisibility = 0;
            isDefaultColor = 0;
            clickable = false;
            colorType = 0;
            badgeAvatarVisibility = 0;
            iconRes = 0;
        }

        // callType picks the avatarSecondary fill. 0 sets bit 0x10000 and takes resource
        // 2131100506 at the last step. 1 goes through bits 0x8000 and 0x400000 to resource
        // 2131100505. 2 goes through 0x8000, 0x200000 and 0x100000 to resource 2131100507.
        long l3 = l & 0x8000L;
        int isAccentColor;
        if (l3 != 0L) {
            if (viewModel != null) {
                colorType = viewModel.callType;
            }
            isAccentColor = colorType == 1 ? 1 : 0;
            if (l3 != 0L) {
                if (isAccentColor != 0) {
                    l |= 0x400000L;
                } else {
                    l |= 0x200000L;
                }
            }
        } else {
            isAccentColor = 0;
        }

        long l4 = l & 0x200000L;
        int avatarColor;
        if (l4 != 0L) {
            int isWarningColor = colorType == 2 ? 1 : 0;
            if (l4 != 0L) {
                if (isWarningColor != 0) {
                    l |= 0x100000L;
                } else {
                    l |= 0x80000L;
                }
            }
            avatarColor = isWarningColor != 0 ? ViewDataBinding.getColorFromResource(this.avatarSecondary, 2131100507) : 4;
        } else {
            avatarColor = 0;
        }

        // Runs after the callType 2 step, so a callType 1 match sets the colour here. Without bit
        // 0x8000, avatarColor is reset to 0.
        if ((l & 0x8000L) != 0L) {
            if (isAccentColor != 0) {
                avatarColor = ViewDataBinding.getColorFromResource(this.avatarSecondary, 2131100505);
            }
        } else {
            avatarColor = 0;
        }

        long l5 = l & 5L;
        // With callType 0, the default colour resource is used and avatarColor is ignored.
        int backgroundColor = l5 != 0L ? (isDefaultColor != 0 ? ViewDataBinding.getColorFromResource(this.avatarSecondary, 2131100506) : avatarColor) : 0;

        if (l5 != 0L) {
            this.checkIcon.setVisibility(checkIconVisibility);
            this.muteIcon.setVisibility(muteIconVisibility);
            this.lockIcon.setVisibility(lockIconVisibility);
            this.pinIcon.setVisibility(pinIconVisibility);
            this.container.setVisibility(pinIconVisibility);
            this.avatarPrimary.setVisibility(avatarPrimaryVisibility);
            this.avatarContainer.setVisibility(avatarContainerVisibility);
            // mCallback2 is reinstalled on every pass through l & 5, and the ContactInfo's
            // clickable flag decides whether taps reach it.
            this.avatarContainer.setOnClickListener(this.mCallback2);
            this.avatarContainer.setClickable(clickable);
            // The chosen colour is shown as a ColorDrawable image on the circular view, not as a
            // tint.
            this.avatarSecondary.setImageDrawable(new ColorDrawable(backgroundColor));
            this.avatarSecondary.setVisibility(avatarSecondaryVisibility);
            TextViewBindingAdapter.setText(this.titleText, label);
            TextViewBindingAdapter.setText(this.detailText, value);
            this.badgeIcon.setVisibility(badgeIconVisibility);
            this.badgeIcon.setImageResource(iconRes);
            this.badgeAvatar.setVisibility(badgeAvatarVisibility);
            // mboundView11, whose tap dials, shares lockIcon's visibility, so it is gone whenever
            // isNumber is false.
            this.mboundView11.setVisibility(lockIconVisibility);
        }

        // In this class only the constructor sets bit 4, so these two listeners are installed
        // once.
        if ((l & 4) != 0) {
            this.container.setOnClickListener(this.mCallback3);
            this.mboundView11.setOnClickListener(this.mCallback1);
        }

    }
}
