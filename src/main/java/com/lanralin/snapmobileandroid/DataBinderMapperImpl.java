/*
 * Maps layout resource IDs to data binding classes and builds the binding for an inflated view.
 * layoutIds turns a layout ID into a case number from 1 to 8. getDataBinder uses that number to
 * pick a binding class, after checking that the view's tag names the matching layout.
 * collectDependencies names one more mapper, the base adapters one, to go with this one. Most
 * cases only construct the binding. The contact row case wires up its child views here.
 */
package com.lanralin.snapmobileandroid;

import bindings.BluetoothDeviceItemBinding;
import app.contacts.details.CallHistoryItemBinding;
import app.contacts.details.ContactActionsBinding;
import app.contacts.details.ContactDetailBinding;
import app.contacts.details.ContactDetailsHolder;
import app.contacts.details.ContactRowBinding;
import app.contacts.details.RecentChatRowBinding;
import app.contacts.details.VoicemailItemBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Key is the layout resource ID and value is the case number that getDataBinder switches on; a
     * missing key reads as 0.
     */
    public static final SparseIntArray layoutIds;

    static {
        // Initial capacity 8 matches the eight entries put below.
        SparseIntArray sparseIntArray = new SparseIntArray(8);
        layoutIds = sparseIntArray;
        sparseIntArray.put(2131558440, 1);
        sparseIntArray.put(2131558568, 2);
        sparseIntArray.put(2131558583, 3);
        sparseIntArray.put(2131558587, 4);
        sparseIntArray.put(2131558588, 5);
        sparseIntArray.put(2131558589, 6);
        sparseIntArray.put(2131558590, 7);
        sparseIntArray.put(2131558597, 8);
    }

    @Override
    public List collectDependencies() {
        // Holds the single dependency mapper added below.
        ArrayList arrayList = new ArrayList(1);
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public ViewDataBinding getDataBinder(View view, int i) {
        // SparseIntArray.get returns 0 for an unknown ID, so a layout this mapper does not know
        // gives i2 = 0 and the method returns null.
        int i2 = layoutIds.get(i);
        if (i2 <= 0) {
            return null;
        }
        // The root tag is a string such as "layout/item_contact_0", and it must match the layout
        // for the case; any other value throws IllegalArgumentException.
        Object tag = view.getTag();
        if (tag == null) {
            // Every known layout needs a tagged root, so a null tag is a hard error rather than a
            // null result.
            throw new RuntimeException("view must have a tag");
        } else if (i2 == 1) {
            if ("layout/bluetooth_device_item_0".equals(tag)) {
                return new BluetoothDeviceItemBinding(view);
            }
            throw new IllegalArgumentException("The tag for bluetooth_device_item is invalid. Received: " + tag);
        } else if (i2 == 2) {
            if ("layout/fragment_voicemail_details_0".equals(tag)) {
                return new ContactDetailBinding(view);
            }
            throw new IllegalArgumentException("The tag for fragment_voicemail_details is invalid. Received: " + tag);
        } else if (i2 == 3) {
            if ("layout/item_call_history_0".equals(tag)) {
                return new CallHistoryItemBinding(view);
            }
            throw new IllegalArgumentException("The tag for item_call_history is invalid. Received: " + tag);
        } else if (i2 == 4) {
            if ("layout/item_chatandsms_0".equals(tag)) {
                return new RecentChatRowBinding(view);
            }
            throw new IllegalArgumentException("The tag for item_chatandsms is invalid. Received: " + tag);
        } else if (i2 == 5) {
            if ("layout/item_contact_0".equals(tag)) {
                // Collects the 13 tagged views of the row in one pass; the array slots used below
                // must match ContactRowBinding.sViewsWithIds.
                Object[] mapBindings = ViewDataBinding.mapBindings(view, 13, ContactRowBinding.sViewsWithIds);
                ContactRowBinding contactRowBinding = new ContactRowBinding(view, (CircleImageView) mapBindings[5], (ImageView) mapBindings[6], (ImageView) mapBindings[4], (RelativeLayout) mapBindings[0], (TextView) mapBindings[7], (TextView) mapBindings[8], (TextView) mapBindings[2], (ImageView) mapBindings[1], (TextView) mapBindings[9], (CircleImageView) mapBindings[3]);
                // Marks every flag bit dirty while the child views are detached from their tags
                // below.
                contactRowBinding.mDirtyFlags = -1;
                // Clears the tags that mapBindings read to find each child view, so those views no
                // longer carry layout markers.
                contactRowBinding.avatarView.setTag((Object) null);
                contactRowBinding.presenceIndicator.setTag((Object) null);
                contactRowBinding.verifiedIcon.setTag((Object) null);
                contactRowBinding.rowContainer.setTag((Object) null);
                contactRowBinding.titleText.setTag((Object) null);
                contactRowBinding.subtitleText.setTag((Object) null);
                contactRowBinding.timeText.setTag((Object) null);
                contactRowBinding.unreadDot.setTag((Object) null);
                contactRowBinding.statusText.setTag((Object) null);
                contactRowBinding.secondaryAvatar.setTag((Object) null);
                // Stores the binding on the root view under a resource key, so the binding can be
                // found from the view later.
                view.setTag(2131362299, contactRowBinding);
                // The flags are reset to 256, a single bit, under the binding's own monitor, and
                // the binding then asks to rebind. The new value replaces the -1 set above.
                synchronized (contactRowBinding) {
                    contactRowBinding.mDirtyFlags = 256L;
                }
                // Schedules the first evaluation of the binding's expressions and does not run it
                // inline.
                contactRowBinding.requestRebind();
                return contactRowBinding;
            }
            throw new IllegalArgumentException("The tag for item_contact is invalid. Received: " + tag);
        } else if (i2 == 6) {
            if ("layout/item_contact_details_0".equals(tag)) {
                return new ContactDetailsHolder(view);
            }
            throw new IllegalArgumentException("The tag for item_contact_details is invalid. Received: " + tag);
        } else if (i2 == 7) {
            if ("layout/item_contact_details_bottom_sheet_0".equals(tag)) {
                return new ContactActionsBinding(view);
            }
            throw new IllegalArgumentException("The tag for item_contact_details_bottom_sheet is invalid. Received: " + tag);
        } else if (i2 != 8) {
            // Any case number outside 1 to 8 gives null, the same result as an unknown layout.
            return null;
        } else {
            if ("layout/item_voicemail_0".equals(tag)) {
                return new VoicemailItemBinding(view);
            }
            throw new IllegalArgumentException("The tag for item_voicemail is invalid. Received: " + tag);
        }
    }
}
