/*
 * Binds one call-history row. The constructor maps seven views: slot 0 is the CardView and slots 1
 * to 6 go to CallItemBaseBinding. It then marks the initial dirty bit and asks for a rebind.
 * executeBindings takes and clears dirtyFlags under the object's lock. When a bit in 0x5 is set,
 * it fills the type icon, time, name, duration and subtitle from callItem and installs a card
 * click listener. The 0x4 bit that the constructor sets also attaches the dial listener to
 * callButton, and a tap there reaches onClickInternal, which hands the item's number to the
 * hosting activity.
 */
package app.contacts.details;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.calllog.CallHistoryFragment;
import app.callhistory.CallHistoryItem;
import app.callhistory.Contact;
import app.logging.AppUtils;
import app.ui.ActionClickListener;

import app.callbacks.ContactBindingContract;

import com.google.android.material.datepicker.w_2;
import com.lanralin.snapmobileandroid.R;
import com.lanralin.snapmobileandroid.objects.ConnectionTag;
import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import androidx.core.content.ContextCompat;
import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import org.linphone.LinphoneActivity;

public final class CallHistoryItemBinding
        extends CallItemBaseBinding
        implements ContactBindingContract {

    /**
     * Starts with every bit set, but the constructor replaces it with 4 before the first pass; the
     * methods below read and reset it under synchronized(this).
     */
    public long dirtyFlags = -1L;
    public final CardView cardView;
    /**
     * Built once in the constructor with this binding as its last argument, and attached to
     * callButton during the first pass.
     */
    public final w_2 dialClickListener;

    public CallHistoryItemBinding(View root) {
        // Unlike ContactDetailBinding, no id-to-slot table is passed, so only the seven indexed
        // views are collected.
        this(root, mapBindings(root, 7, null));
    }

    private CallHistoryItemBinding(View root, Object[] views) {
        super(root, (ImageView) views[4],
                (TextView) views[2], (TextView) views[1],
                (ImageView) views[3],
                (TextView) views[6], (TextView) views[5]);

        // Bind child views
        this.typeIcon.setTag(null);
        this.timeView.setTag(null);
        this.nameView.setTag(null);
        this.callButton.setTag(null);
        this.dateView.setTag(null);
        this.subtitleView.setTag(null);

        this.cardView = (CardView) views[0];
        this.cardView.setTag(null);

        // Stores this binding on the root view's tag.
        this.setRootTag(root);

        // Dial button listener
        this.dialClickListener = new w_2(1, 1, this);

        synchronized (this) {
            // 4 falls inside both masks tested in executeBindings (0x5 and 0x4), so the first pass
            // fills every view and also hooks up the dial listener.
            dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public final void onClickInternal(int i) {
        // Both variables are copied into locals once; a tap with either one null does nothing.
        CallHistoryItem callItem = this.callItem;
        ConnectionTag callActionListener = this.callActionListener;

        if (callActionListener != null) {
            // The cast requires the listener to be a CallHistoryFragment whose activity is a
            // LinphoneActivity; any other type throws ClassCastException. The int argument is not
            // read.
            CallHistoryFragment fragment = (CallHistoryFragment) callActionListener;

            if (callItem != null) {
                String dialedNumber = callItem.number;
                ((LinphoneActivity) fragment.requireActivity()).makeCall(dialedNumber);
                AppUtils.logDebugDetail("CallHistoryFragment", "Number dialed: " + dialedNumber);
            }
        }
    }

    @Override
    public final void executeBindings() {
        long currentFlags;
        synchronized (this) {
            // Copying and zeroing under the lock means a change marked while the views are being
            // filled sets a fresh bit for the next pass.
            currentFlags = dirtyFlags;
            dirtyFlags = 0L;
        }

        CallHistoryItem item = this.callItem;

        int callType = 0;
        String name = null;
        String formattedDuration = null;
        Contact contact = null;
        String startTime = null;

        // With a null item these locals keep their defaults and the updates below still run:
        // callType 0 picks the missed_out icon tinted grey_dark, and the name view gets
        // PhoneFormatter.format of null.
        if (((currentFlags & 0x5L) != 0L) && item != null) {
            callType = item.callType;
            name = item.name;
            formattedDuration = item.formatDuration();
            contact = item.contact;
            startTime = item.startTime;
        }

        if ((currentFlags & 0x5L) != 0L) {
            // Icon
            ImageView typeIcon = this.typeIcon;
            if (typeIcon.getContext() != null) {
                Context context = typeIcon.getContext();

                // Each callType from 0 to 3 selects an icon and tint pair; SRC_ATOP paints the
                // tint over the icon while keeping its alpha. Any other value leaves the previous
                // icon and filter in place.
                if (callType == 1) {
                    typeIcon.setImageResource(R.drawable.call_status_incoming);
                    typeIcon.setColorFilter(
                            ContextCompat.getColor(context, R.color.missed_default),
                            PorterDuff.Mode.SRC_ATOP
                    );
                } else if (callType == 2) {
                    typeIcon.setImageResource(R.drawable.call_status_outgoing);
                    typeIcon.setColorFilter(
                            ContextCompat.getColor(context, R.color.cardBackground),
                            PorterDuff.Mode.SRC_ATOP
                    );
                } else if (callType == 3) {
                    typeIcon.setImageResource(R.drawable.call_status_missed);
                    typeIcon.setColorFilter(
                            ContextCompat.getColor(context, R.color.cardBackground),
                            PorterDuff.Mode.SRC_ATOP
                    );
                } else if (callType == 0) {
                    typeIcon.setImageResource(R.drawable.call_status_missed_out);
                    typeIcon.setColorFilter(
                            ContextCompat.getColor(context, R.color.grey_dark),
                            PorterDuff.Mode.SRC_ATOP
                    );
                }
            }

            // Time
            TextView timeView = this.timeView;
            if (timeView.getContext() != null) {
                // startTime is null here when the item is null.
                timeView.setText(ContactUtility.formatTime(timeView.getContext(), startTime));
            } else {
                timeView.setText("Just now");
            }

            // Name
            TextView nameView = this.nameView;
            // Name precedence: the contact's formatted name, then item.name unless it is null or
            // the literal text "null", then the formatted number.
            if (contact != null) {
                nameView.setText(contact.getFormattedName(nameView.getContext()));
            } else {
                if (name != null && !name.equals("null")) {
                    nameView.setText(name);
                } else {
                    nameView.setText(PhoneFormatter.format(item != null ? item.number : null));
                }
            }

            // Duration
            TextView dateView = this.dateView;
            // The duration, not a date, goes into dateView.
            dateView.setText(formattedDuration);

            // Subtitle
            TextView subtitleView = this.subtitleView;

            // With a null item the subtitle is not touched and keeps whatever text it had.
            if (item != null) {
                String queueName = item.queue;

                if (item.isQueueCall() && queueName != null) {
                    Context context = subtitleView.getContext();
                    String queueLabel = context.getString(R.string.queue);

                    // Two leading spaces: the ImageSpan covers index 0 with the queue icon and the
                    // second space stays as a gap. With label L and queue Q the text is "  L Q".
                    SpannableString text =
                            new SpannableString("  " + queueLabel + " " + queueName);

                    ImageSpan imageSpan = new ImageSpan(context, R.drawable.queued_icon);
                    text.setSpan(imageSpan, 0, 1, 0);
                    subtitleView.setText(text);
                } else {
                    // && binds tighter than ||, so the formatted number shows when the contact has
                    // a non-empty formatted name or the view has no context. Otherwise (no
                    // contact, or a null or empty name) the unknown label shows. Example: a
                    // contact whose name formats to "" gives the unknown label.
                    if (item.contact != null
                            && item.contact.getFormattedName(subtitleView.getContext()) != null
                            && !item.contact.getFormattedName(subtitleView.getContext()).equals("")
                            || subtitleView.getContext() == null) {
                        subtitleView.setText(PhoneFormatter.format(item.number));
                    } else {
                        subtitleView.setText(subtitleView.getContext().getString(R.string.label_unknown));
                    }
                }
            }

            CardView cardView = this.cardView;
            // A new listener replaces the old one on every pass with a 0x5 bit, so it carries the
            // current item, which may be null.
            cardView.setOnClickListener(new ActionClickListener(item, this.cardView, 10));
        }

        if ((currentFlags & 0x4L) != 0L) {
            // Attaches the listener built in the constructor; later 0x5-only passes leave it in
            // place.
            callButton.setOnClickListener(this.dialClickListener);
        }
    }
}
