/*
 * Fills one voicemail card from a Voicemail item: duration, sender name, time, transcription and
 * the forwarded marker. executeBindings takes the dirty bits under the lock. Bit 1 or the
 * first-pass bit 2 rewrites the text views from the item, and bit 2 also sets the fixed avatar
 * image. Extra layout views get array slots through the static idToIndex map, beyond the seven
 * views the base class keeps.
 */
package app.contacts.details;

import app.callhistory.Voicemail;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;

import com.lanralin.snapmobileandroid.utilities.PhoneFormatter;

import com.lanralin.snapmobileandroid.utilities.ContactUtility;

public final class VoicemailItemBinding extends ContactItemBase {

    /**
     * Bit 1 is the item and bit 2 the first binding. The value is -1 during construction and 2
     * afterwards.
     */
    public long mDirtyFlags;
    /**
     * Gives layout view ids slots 8 to 24 for mapBindings. Slots 0 to 7 hold the card and the
     * seven base-class views.
     */
    public static final SparseIntArray idToIndex = new SparseIntArray();

    /**
     * 25 slots: 8 are read by this binding and 17 are placed through idToIndex.
     */
    public VoicemailItemBinding(View root) {
        this(root, mapBindings(root, 25, idToIndex));
    }

    private VoicemailItemBinding(View root, Object[] bindings) {
        super(root, (TextView)bindings[6], (TextView)bindings[2], (TextView)bindings[3], (ImageView)bindings[1], (TextView)bindings[4], (TextView)bindings[7], (TextView)bindings[5]);
        this.mDirtyFlags = -1L;
        ((CardView)bindings[0]).setTag(null);
        this.durationText.setTag(null);
        this.secondaryText.setTag(null);
        this.nameText.setTag(null);
        this.avatarView.setTag(null);
        this.timeText.setTag(null);
        this.detailText.setTag(null);
        this.messageText.setTag(null);
        this.setRootTag(root);

        // Leaves only bit 2, so the first pass binds the item (even when null) and sets the
        // avatar.
        synchronized(this) {
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        Voicemail item = this.item;
        long itemDirty = 3L & dirtyFlags;
        String detailText;
        boolean callerName;
        String callTime;
        String duration;
        String contactName;
        String phoneNumber;
        // A null item yields all-null values: the duration is hidden, there is no forwarded marker
        // and the name falls back to the placeholder. For a real item, a null transcription
        // becomes "" so the message line hides.
        if (itemDirty != 0L && item != null) {
            detailText = item.transcription;
            if (detailText == null) {
                detailText = "";
            }

            callerName = item.forwarded;
            callTime = item.recordTime;
            duration = item.duration;
            contactName = item.fromName;
            phoneNumber = item.fromNumber;
        } else {
            detailText = null;
            callerName = false;
            callTime = null;
            duration = null;
            contactName = null;
            phoneNumber = null;
        }

        if (itemDirty != 0L) {
            if (duration != null) {
                // duration is whole seconds. For example, "125" shows as "2:05". A non-numeric
                // value throws NumberFormatException. A null duration clears and hides the view.
                int totalSeconds = Integer.parseInt(duration);
                int durationSeconds = totalSeconds % 60;
                String durationSecondsString;
                if (durationSeconds < 10) {
                    durationSecondsString = "0" + durationSeconds;
                } else {
                    durationSecondsString = Integer.toString(durationSeconds);
                }

                int durationMinutes = totalSeconds / 60;
                this.durationText.setText(durationMinutes + ":" + durationSecondsString);
                this.durationText.setVisibility(0);
            } else {
                this.durationText.setText("");
                this.durationText.setVisibility(8);
            }

            // The secondary text is shown only for forwarded items (0 is View.VISIBLE, 8 is
            // View.GONE).
            this.secondaryText.setVisibility(item != null && item.forwarded ? 0 : 8);

            TextView nameText = this.nameText;
            // Name order: fromName, then the formatted fromNumber, then a string resource, then a
            // literal when there is no context. Empty strings count as missing.
            if (contactName != null && !contactName.contentEquals("")) {
                nameText.setText(contactName);
            } else if (phoneNumber != null && !phoneNumber.contentEquals("")) {
                nameText.setText(PhoneFormatter.format(phoneNumber));
            } else if (nameText.getContext() != null) {
                nameText.setText(nameText.getContext().getString(2131952885));
            } else {
                nameText.setText("Unknown");
            }

            // Rule 20 is RelativeLayout.ALIGN_PARENT_START. Non-forwarded items pin the name to
            // the start and forwarded ones drop that rule, and setLayoutParams applies the change.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)nameText.getLayoutParams();
            if (callerName) {
                layoutParams.removeRule(20);
            } else {
                layoutParams.addRule(20);
            }

            nameText.setLayoutParams(layoutParams);
            // With no context, the time shows a fixed literal instead of the formatted recordTime.
            if (this.timeText.getContext() != null) {
                this.timeText.setText(ContactUtility.formatTime(this.timeText.getContext(), callTime));
            } else {
                this.timeText.setText("Just now");
            }

            this.detailText.setText(detailText);
            // messageText repeats the transcription on a single line and disappears when the
            // transcription is empty.
            this.messageText.setMaxLines(1);
            this.messageText.setText(detailText);
            if ("".equals(detailText)) {
                this.messageText.setVisibility(8);
            } else {
                this.messageText.setVisibility(0);
            }
        }

        // Only the first pass sets the avatar drawable, and later item changes leave it alone.
        if ((dirtyFlags & 2L) != 0L) {
            Drawable portraitDrawable = AppCompatResources.getDrawable(this.avatarView.getContext(), 2131231064);
            this.avatarView.setVisibility(0);
            this.avatarView.setImageDrawable(portraitDrawable);
        }

    }

    static {
        // Each entry gives one layout view id a fixed slot. Every slot must stay below the 25
        // passed to mapBindings.
        idToIndex.put(2131363561, 8);
        idToIndex.put(2131363547, 9);
        idToIndex.put(2131363249, 10);
        idToIndex.put(2131363248, 11);
        idToIndex.put(2131363557, 12);
        idToIndex.put(2131363543, 13);
        idToIndex.put(2131363556, 14);
        idToIndex.put(2131363558, 15);
        idToIndex.put(2131363553, 16);
        idToIndex.put(2131363247, 17);
        idToIndex.put(2131363559, 18);
        idToIndex.put(2131363542, 19);
        idToIndex.put(2131363548, 20);
        idToIndex.put(2131363555, 21);
        idToIndex.put(2131363551, 22);
        idToIndex.put(2131363544, 23);
        idToIndex.put(2131363143, 24);
    }
}
