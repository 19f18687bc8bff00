/*
 * Feeds a RecyclerView either Bluetooth devices or meeting attendees, with the behaviour picked by
 * the mode each constructor fixes. Every callback switches on mode. Mode 0 inflates a data-binding
 * row and pushes the connection, the device and the listener into it. Any other mode inflates a
 * CallLogViewHolder row and fills in the avatar, speaker highlight, title, subtitle, initials and
 * role from the attendee or its linked contact. items, source and owner are untyped, so each
 * branch casts them to what its constructor stored.
 */
package com.lanralin.snapmobileandroid.objects;

import android.view.ViewGroup;


import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.calls.CallLogViewHolder;
import app.callhistory.Contact;
import app.chat.tasks.ClickDispatchListener;
import bindings.BluetoothDeviceItemBinding;
import app.contacts.details.RequestConfig;
import addparticipants.DrawableLoadListener;
import meeting.Attendee;
import androidx.core.content.ContextCompat;
import drawables.SpeakerIndicatorDrawable;
import androidx.databinding.DataBindingUtil;
import app.logging.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One adapter serving two lists chosen by mode: 0 shows Bluetooth devices bound through
 * BluetoothDeviceItemBinding, 1 shows meeting attendees in CallLogViewHolder rows; items holds
 * BluetoothDevice or Attendee objects to match.
 */
public final class ParticipantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Public and mutable; the attendee constructor starts it empty, so rows appear only once other
     * code fills it and notifies the adapter.
     */
    public ArrayList items;
    public final Object source;
    public final int mode;
    public final Object owner;

    public ParticipantAdapter(BluetoothDeviceListener listener, Collection<BluetoothDevice> bluetoothDevices, MyConnection myConnection) {
        this.mode = 0;
        source = listener;
        // Copies the collection, so later changes to the caller's collection do not reach this
        // list.
        items = new ArrayList<>(bluetoothDevices);
        owner = myConnection;
        notifyDataSetChanged();
    }

    public ParticipantAdapter(com.google.firebase.messaging.r_2 messagingSource) {
        mode = 1;
        // owner holds a fixed string in this mode; only the mode 0 branch casts owner to
        // MyConnection.
        owner = "vb";
        items = new ArrayList();
        source = messagingSource;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder baseViewHolder, int i) {
        switch (mode) {
            case 0:
                BluetoothDevice bluetoothDevice = (BluetoothDevice) items.get(i);
                // A null entry returns without binding anything to the row.
                if (bluetoothDevice != null) {
                    ConfigHolder configHolder = (ConfigHolder) baseViewHolder;
                    MyConnection myConnection = (MyConnection) owner;
                    BluetoothDeviceListener bluetoothDeviceListener = (BluetoothDeviceListener) source;
                    // The three casts below all refer to the same binding held by the ViewHolder.
                    // Each block sets one variable, marks its own dirty bit (1 connection, 2
                    // device, 4 listener) under the binding's lock, and executes pending bindings
                    // at once, so the view reflects that variable before the next is set.
                    BluetoothDeviceItemBinding connectionBinding = (BluetoothDeviceItemBinding) configHolder.config;
                    connectionBinding.connection = myConnection;
                    synchronized (connectionBinding) {
                        connectionBinding.dirtyFlags |= 1;
                    }
                    connectionBinding.requestRebind();
                    connectionBinding.executePendingBindings();
                    BluetoothDeviceItemBinding deviceBinding = (BluetoothDeviceItemBinding) configHolder.config;
                    deviceBinding.device = bluetoothDevice;
                    synchronized (deviceBinding) {
                        deviceBinding.dirtyFlags |= 2;
                    }
                    deviceBinding.requestRebind();
                    deviceBinding.executePendingBindings();
                    BluetoothDeviceItemBinding listenerBinding = (BluetoothDeviceItemBinding) configHolder.config;
                    listenerBinding.listener = bluetoothDeviceListener;
                    synchronized (listenerBinding) {
                        listenerBinding.dirtyFlags |= 4;
                    }
                    listenerBinding.requestRebind();
                    listenerBinding.executePendingBindings();
                    // invalidateAll marks every binding expression dirty, so the next binding pass
                    // refreshes the whole row.
                    configHolder.config.invalidateAll();
                    return;
                }
                return;
            default:
                // Every mode other than 0 takes this branch, so items must hold Attendee objects
                // here.
                CallLogViewHolder callLogViewHolder = (CallLogViewHolder) baseViewHolder;
                Attendee attendee = (Attendee) items.get(i);
                Contact contact = attendee.contact;
                AppUtils.logDebugDetail("MeetingParticipantFragmentAdapter", "Attendee id " + attendee.uid + ", speaker: " + attendee.owner);
                // Everything from "@" on is dropped before the suffix test, so "xvb@host" is
                // checked as "xvb" and picks the first icon.
                String participantMatch = attendee.audioParticipantMatch;
                if (participantMatch.contains("@")) {
                    participantMatch = participantMatch.substring(0, participantMatch.indexOf("@"));
                }
                callLogViewHolder.typeIcon.setImageResource(participantMatch.endsWith("vb") ? 2131231095 : 2131231228);
                callLogViewHolder.statusIcon.setOnClickListener(new ClickDispatchListener(this, attendee, callLogViewHolder, 10));
                CircleImageView circleImageView = callLogViewHolder.avatarView;
                Context context = circleImageView.getContext();
                // The contact's avatar wins when it is non-null and non-empty; otherwise the
                // attendee's gravatar is used, which may itself be empty.
                String avatarUrl = (contact == null || contact.getAvatarUrl() == null || contact.getAvatarUrl().equals("")) ? attendee.gravatar : contact.getAvatarUrl();
                Drawable background;
                // An attendee with owner set gets the indicator background and a visible secondary
                // card; others get the resource background and the card is hidden (8 is
                // View.GONE).
                if (attendee.owner) {
                    background = new SpeakerIndicatorDrawable();
                } else {
                    background = ContextCompat.getDrawable(context, 2131100549);
                }
                int visibility = attendee.owner ? 0 : 8;
                callLogViewHolder.secondaryCard.setVisibility(visibility);
                callLogViewHolder.primaryCard.setBackground(background);
                TextView textView = callLogViewHolder.timeView;
                // With no avatar the initials text shows and any pending Glide request on the
                // image view is cleared, so a recycled row cannot receive an image loaded for its
                // previous attendee.
                if (avatarUrl == null || avatarUrl.equals("")) {

                    textView.setVisibility(View.VISIBLE);

                    Glide.with(context).clear(circleImageView);
                    circleImageView.setImageResource(2131099805);

                } else {
                    Glide.with(context).load(avatarUrl).placeholder(2131099805).listener(new DrawableLoadListener(this, 4, callLogViewHolder)).into(circleImageView);
                    // INVISIBLE rather than GONE keeps the initials view taking its space in the
                    // layout.
                    textView.setVisibility(View.INVISIBLE);
                }
                String subtitle = "";
                String title = subtitle;
                String initials = title;
                // A linked contact supplies all three strings: extension else primary email,
                // formatted name else display name, and its own initials. Without one, the
                // attendee's name else extension becomes the title and extension else email the
                // subtitle.
                if (contact != null) {
                    subtitle = (contact.getExtension() == null || contact.getExtension().equals("")) ? contact.getPrimaryEmail() : contact.getExtension();
                    title = (contact.getFormattedName(context) == null || contact.getFormattedName(context).equals("")) ? contact.getDisplayName() : contact.getFormattedName(context);
                    initials = contact.getInitials(context);
                } else {
                    title = attendee.name;
                    if (title == null || title.equals("")) {
                        title = attendee.extension;
                    }
                    String extension = attendee.extension;
                    if (extension != null && !extension.equals("")) {
                        subtitle = attendee.extension;
                    } else {
                        subtitle = attendee.email;
                    }
                    initials = attendee.initials;
                }
                // Title and subtitle both go through PhoneFormatter.format, whether they hold a
                // number, a name or an email.
                callLogViewHolder.subtitleView.setText(PhoneFormatter.format(subtitle));
                callLogViewHolder.titleView.setText(PhoneFormatter.format(title));
                textView.setText(initials);
                callLogViewHolder.ownerView.setText(attendee.roleCode);
                return;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup recyclerView, int i) {
        switch (mode) {
            case 0:
                LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
                // The layout is inflated unattached (false) because RecyclerView adds the row
                // itself; onBindViewHolder later casts this binding to BluetoothDeviceItemBinding.
                return new ConfigHolder((RequestConfig) DataBindingUtil.inflate(inflater, 2131558440, recyclerView, false));
            default:
                return new CallLogViewHolder(LayoutInflater.from(recyclerView.getContext()).inflate(2131558595, recyclerView, false));
        }
    }


    @Override
    public final int getItemCount() {
        switch (mode) {
            case 0:
                ArrayList arrayList = items;
                // A null list counts as empty; both branches compute the same size.
                return arrayList != null ? arrayList.size() : 0;
            default:
                ArrayList itemList = items;
                return itemList != null ? itemList.size() : 0;
        }
    }
}
