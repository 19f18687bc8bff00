/*
 * Fills a voicemail detail screen from a Voicemail, a Contact, plain subtitle, number and
 * extension strings, and a selection flag that shows or hides one view group. Each setter marks
 * its bit, notifies observers and requests a rebind. Beyond those bits, executeBindings adds
 * derived bits to its local flags as it goes, so later sections can tell which branch an earlier
 * one took. The number-type label comes from a cascade that tests the voicemail's sender number
 * against the contact's work, cell and home numbers and its extension, in that order, and stops at
 * the first match.
 */
package app.contacts.details;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.databinding.adapters.TextViewBindingAdapter;

import app.callhistory.Contact;
import app.callhistory.Voicemail;

import de.hdodenhof.circleimageview.CircleImageView;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Binds a contact/voicemail detail screen: setters mark bits in dirtyFlags, and executeBindings() recomputes
 * only the views whose bits are set, then clears them.
 */
public final class ContactDetailBinding extends DetailBindingBase {
    /**
     * Maps ids of views with no bound data to slots 10 to 27 of the 28-slot array from
     * mapBindings. Slots 1 to 9 are the views handed to DetailBindingBase, and slot 0 is the root
     * ScrollView.
     */
    public static final SparseIntArray viewIndexes = new SparseIntArray();
    /**
     * Starts at -1 so every bit is dirty; the constructor then narrows it to 128, the bit that
     * every section test in executeBindings() includes.
     */
    public long dirtyFlags;

    static {
        viewIndexes.put(2131363573, 10);
        viewIndexes.put(2131363572, 11);
        viewIndexes.put(2131363571, 12);
        viewIndexes.put(2131363563, 13);
        viewIndexes.put(2131363567, 14);
        viewIndexes.put(2131362200, 15);
        viewIndexes.put(2131362375, 16);
        viewIndexes.put(2131363569, 17);
        viewIndexes.put(2131363568, 18);
        viewIndexes.put(2131363589, 19);
        viewIndexes.put(2131363588, 20);
        viewIndexes.put(2131363586, 21);
        viewIndexes.put(2131363581, 22);
        viewIndexes.put(2131363580, 23);
        viewIndexes.put(2131363575, 24);
        viewIndexes.put(2131363574, 25);
        viewIndexes.put(2131363578, 26);
        viewIndexes.put(2131363577, 27);
    }

    public ContactDetailBinding(View view) {
        // Views by binding index; only some of them are kept as fields
        this(view, mapBindings(view, 28, ContactDetailBinding.viewIndexes));
    }

    private ContactDetailBinding(View view, Object[] views) {
        super(view, ((TextView)views[8]), ((TextView)views[5]), ((TextView)views[6]), ((TextView)views[1]), ((TextView)views[2]), ((TextView)views[4]), ((TextView)views[3]), ((RelativeLayout)views[9]), ((TextView)views[7]));
        ImageView image15 = (ImageView) views[15];
        TextView text16 = (TextView) views[16];
        ImageView image13 = (ImageView) views[13];
        CircleImageView avatar14 = (CircleImageView) views[14];
        ImageView image18 = (ImageView) views[18];
        RelativeLayout layout17 = (RelativeLayout) views[17];
        CircleImageView avatar12 = (CircleImageView) views[12];
        CircleImageView avatar11 = (CircleImageView) views[11];
        RelativeLayout layout10 = (RelativeLayout) views[10];
        ImageView image25 = (ImageView) views[25];
        RelativeLayout layout24 = (RelativeLayout) views[24];
        ImageView image27 = (ImageView) views[27];
        RelativeLayout layout26 = (RelativeLayout) views[26];
        ImageView image23 = (ImageView) views[23];
        RelativeLayout layout22 = (RelativeLayout) views[22];
        ImageView image21 = (ImageView) views[21];
        ImageView image20 = (ImageView) views[20];
        RelativeLayout layout19 = (RelativeLayout) views[19];
        this.dirtyFlags = -1L;
        ((ScrollView)views[0]).setTag(null);
        extensionText.setTag(null);
        dateText.setTag(null);
        numberText.setTag(null);
        titleText.setTag(null);
        labelText.setTag(null);
        subtitleText.setTag(null);
        typeText.setTag(null);
        visibilityGroup.setTag(null);
        transcriptText.setTag(null);
        // Stores this binding on the root view's tag.
        this.setRootTag(view);
        synchronized(this) {
            // 0x80 is part of every mask in executeBindings(), so the first pass fills every bound
            // view.
            this.dirtyFlags = 128L;
        }

        // Schedules executeBindings, whose first pass sees the 128 bit.
        this.requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Reports pending work; any nonzero bit means executeBindings() still has views to refresh.
        synchronized(this) {
            if(this.dirtyFlags == 0L) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final void resetSelection() {
        // Null and FALSE both hide visibilityGroup in executeBindings(); this sets the hidden state
        // explicitly.
        this.selected = Boolean.FALSE;
        synchronized(this) {
            // Bit 16 reaches executeBindings only through the 0x90 mask, so this refreshes
            // visibilityGroup alone.
            this.dirtyFlags |= 16L;
        }

        // notifyChange tells observers of this binding that a property changed; requestRebind then
        // schedules executeBindings.
        this.notifyChange();
        this.requestRebind();
    }

    /**
     * Bit 8 feeds only numberText through the 0x88 mask, and the number is shown as given with no
     * formatting.
     */
    @Override
    public final void setNumber(String number) {
        this.number = number;
        synchronized(this) {
            this.dirtyFlags |= 8L;
        }

        this.notifyChange();
        this.requestRebind();
    }

    public final void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        synchronized(this) {
            // Bit 4 only feeds subtitleText through the 0x84 mask.
            this.dirtyFlags |= 4L;
        }

        this.notifyChange();
        this.requestRebind();
    }

    public final void setExtension(String extension) {
        this.extension = extension;
        synchronized(this) {
            // Bit 0x40 only feeds extensionText through the 0xC0 mask.
            this.dirtyFlags |= 0x40L;
        }

        this.notifyChange();
        this.requestRebind();
    }

    // Shows visibilityGroup (the saved folder's controls); resetSelection hides it again.
    public final void showSaveButton() {
        // TRUE with bit 16 makes executeBindings set visibilityGroup to VISIBLE.
        this.selected = Boolean.TRUE;
        synchronized(this) {
            this.dirtyFlags |= 16L;
        }

        this.notifyChange();
        this.requestRebind();
    }

    public final void setVoicemail(Voicemail voicemail) {
        this.voicemail = voicemail;
        synchronized(this) {
            // Bit 1 feeds the labels, date, transcript and number type through masks 0x81 and 0x83.
            this.dirtyFlags |= 1L;
        }

        this.notifyChange();
        this.requestRebind();
    }

    public final void setContact(Contact contact) {
        this.contact = contact;
        synchronized(this) {
            // Bit 2 feeds the title and number type through masks 0xA3 and 0x83.
            this.dirtyFlags |= 2L;
        }

        this.notifyChange();
        this.requestRebind();
    }

    @Override
    public final void executeBindings() {
        long flags;
        // Copying and zeroing under the lock means a setter that runs during the pass marks a
        // fresh bit for the next one.
        synchronized(this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        Voicemail voicemail = this.voicemail;
        Contact contact = this.contact;
        String subtitle = this.subtitle;
        String number = this.number;
        Boolean selected = this.selected;
        String extension = this.extension;
        // hasContact starts true and is cleared only when contact is null or the contact section
        // is skipped.
        boolean hasContact = true;
        boolean matchesOtherNumber = false;
        String dateString;
        boolean hasCallerName;
        String transcript;
        String callerName;
        String voicemailNumber;
        // Runs for a voicemail change, a contact change or the initial bit. A contact change also
        // needs fromNumber for the number-type matching further down.
        if((flags & 0x83L) != 0L) {
            long voicemailFlags = flags & 0x81L;
            if(voicemailFlags != 0L) {
                if(voicemail != null) {
                    String rawTranscript = voicemail.transcription;
                    // A null transcription is shown as an empty text, not left null.
                    transcript = rawTranscript == null ? "" : rawTranscript;
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                    Calendar.getInstance().getTimeZone();
                    String zoneId = TimeZone.getDefault().getID();
                    try {
                        // On a ParseException the calendar keeps the current time from
                        // getInstance, so the shown date falls back to about now plus the offsets.
                        gmtCalendar.setTime(format.parse(voicemail.recordTime));
                    }
                    catch(ParseException e) {
                        e.printStackTrace();
                    }

                    // Shift the GMT time to the local zone, adding the daylight saving offset (field 16) when in effect
                    long localMillis = gmtCalendar.getTime().getTime() + TimeZone.getTimeZone(zoneId).getRawOffset();
                    Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone(zoneId));
                    localCalendar.setTimeInMillis(localMillis);
                    long adjustedMillis = TimeZone.getTimeZone(zoneId).inDaylightTime(localCalendar.getTime()) ? localMillis + localCalendar.get(16) : localMillis;
                    Date date = new Date(adjustedMillis);
                    try {
                        // 12-hour clock with day and month names from the default locale; any
                        // formatting error leaves the date empty.
                        dateString = new SimpleDateFormat("EEEE, MMMM d, yyyy \'at\' hh:mm aaa").format(date);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        dateString = "";
                    }

                    callerName = voicemail.fromName;
                }
                else {
                    dateString = null;
                    callerName = null;
                    transcript = null;
                }

                // Only an empty fromName counts as missing. A null fromName gives hasCallerName
                // true, so the label below becomes null instead of the fallback string.
                hasCallerName = !(callerName != null ? callerName.isEmpty() : false);
                if(voicemailFlags != 0L) {
                    flags |= hasCallerName ? 2048L : 1024L;
                }
            }
            else {
                hasCallerName = false;
                dateString = null;
                callerName = null;
                transcript = null;
            }

            if(voicemail != null) {
                // fromNumber is read whenever 0x83 is set, for the matches below.
                voicemailNumber = voicemail.fromNumber;
            }
            else {
                voicemailNumber = null;
            }
        }
        else {
            hasCallerName = false;
            dateString = null;
            callerName = null;
            voicemailNumber = null;
            transcript = null;
        }

        boolean matchesWorkNumber;
        // Covers voicemail, contact, the initial bit and 0x20.
        if((flags & 0xA3L) != 0L) {
            long numberFlags = flags & 0x83L;
            if(numberFlags != 0L) {
                String workNumber;
                if(contact != null) {
                    workNumber = contact.getWorkNumber();
                }
                else {
                    workNumber = null;
                }

                if(workNumber != null) {
                    // Compared with equals, so a null voicemail number never matches.
                    matchesWorkNumber = workNumber.equals(voicemailNumber);
                }
                else {
                    matchesWorkNumber = false;
                }

                if(numberFlags != 0L) {
                    // 0x8000 records a work-number match. 0x4000 records no match and gates the
                    // cell check.
                    flags |= matchesWorkNumber ? 0x8000L : 0x4000L;
                }
            }
            else {
                matchesWorkNumber = false;
            }

            if(contact == null) {
                hasContact = false;
            }

            if((flags & 0xA3L) != 0L) {
                // 0x200 picks the contact's initials for the title, 0x100 the voicemail's.
                flags |= hasContact ? 0x200L : 0x100L;
            }
        }
        else {
            hasContact = false;
            matchesWorkNumber = false;
        }

        long selectionFlags = flags & 0x90L;
        int visibility;
        if(selectionFlags != 0L) {
            boolean isSelected = selected == null ? false : selected.booleanValue();
            if(selectionFlags != 0L) {
                flags |= isSelected ? 0x200000L : 0x100000L;
            }

            visibility = isSelected ? View.VISIBLE : View.GONE;
        }
        else {
            visibility = View.VISIBLE;
        }

        String extensionLabel;
        if((flags & 0xC0L) != 0L) {
            extensionLabel = this.extensionText.getResources().getString(2131951764) + extension;
        }
        else {
            extensionLabel = null;
        }

        String voicemailTitle;
        if((flags & 0x4100L) != 0L) {
            if((flags & 0x4000L) != 0L && voicemail != null) {
                // fromNumber is read again when the cell check is about to run.
                voicemailNumber = voicemail.fromNumber;
            }

            if((flags & 0x100L) != 0L && voicemail != null) {
                voicemailTitle = voicemail.getInitials();
            }
            else {
                voicemailTitle = null;
            }
        }
        else {
            voicemailTitle = null;
        }

        boolean matchesCellNumber;
        long cellFlags;
        // The cell check runs only after a failed work match; the assignment keeps the 0x4000 bit
        // for the mark below.
        if((flags & 0x4200L) != 0L && (cellFlags = flags & 0x4000L) != 0L) {
            String cellNumber;
            if(contact != null) {
                cellNumber = contact.getCellNumber();
            }
            else {
                cellNumber = null;
            }

            if(cellNumber != null && voicemailNumber != null) {
                matchesCellNumber = cellNumber.contentEquals(voicemailNumber);
            }
            else {
                matchesCellNumber = false;
            }

            if(cellFlags != 0L) {
                // 0x20000 records a cell match, and 0x10000 gates the home check.
                flags |= matchesCellNumber ? 0x20000L : 0x10000L;
            }
        }
        else {
            matchesCellNumber = false;
        }

        // Under 0x81 the label is the caller name, or the fallback string when hasCallerName is
        // false.
        String label = (flags & 0x81L) != 0L ? !hasCallerName ? this.labelText.getResources().getString(2131952885) : callerName : null;
        String homeNumber;
        String contactTitle;
        if((flags & 0x200L) != 0L && contact != null) {
            homeNumber = null;
            contactTitle = contact.getInitials(null);
        }
        else {
            homeNumber = null;
            contactTitle = null;
        }

        // Example: with a contact, its initials; with no contact but a voicemail, the voicemail's
        // initials; with both null, null.
        String title = (flags & 0xA3L) != 0L ? !hasContact ? voicemailTitle : contactTitle : null;
        long homeFlags = flags & 0x10000L;
        boolean matchesHomeNumber;
        // The home check runs only after the work and cell checks both failed.
        if(homeFlags != 0L) {
            if(voicemail != null) {
                voicemailNumber = voicemail.fromNumber;
            }

            if(contact != null) {
                homeNumber = contact.getHomeNumber();
            }

            if(homeNumber != null && voicemailNumber != null) {
                matchesHomeNumber = homeNumber.contentEquals(voicemailNumber);
            }
            else {
                matchesHomeNumber = false;
            }

            if(homeFlags != 0L) {
                // 0x80000 records a home match, and 0x40000 gates the extension check.
                flags |= matchesHomeNumber ? 0x80000L : 0x40000L;
            }
        }
        else {
            matchesHomeNumber = false;
        }

        long otherFlags = flags & 0x40000L;
        String numberType;
        // Last step: a sender number equal to the contact's extension picks one string. Any other
        // case picks the same fallback string used for a missing caller name.
        if(otherFlags != 0L) {
            String otherNumber;
            if(contact != null) {
                otherNumber = contact.getExtension();
            }
            else {
                otherNumber = null;
            }

            if(otherNumber != null && voicemailNumber != null) {
                matchesOtherNumber = otherNumber.contentEquals(voicemailNumber);
            }

            if(otherFlags != 0L) {
                flags |= matchesOtherNumber ? 0x2000L : 0x1000L;
            }

            Resources resources = this.typeText.getResources();
            numberType = matchesOtherNumber ? resources.getString(2131952082) : resources.getString(2131952885);
        }
        else {
            numberType = null;
        }

        // The overrides run from the last check back to the first. Each keeps numberType only if
        // its gate bit is set, and replaces it when its own match holds, so the result names the
        // first number that matched. Example: a sender equal to the cell number but not the work
        // number sets 0x4000 and 0x20000 but not 0x10000. numberType is null here, becomes the
        // cell string, and is kept because work did not match.
        if((flags & 0x10000L) != 0L) {
            if(matchesHomeNumber) {
                numberType = this.typeText.getResources().getString(2131952160);
            }
        }
        else {
            numberType = null;
        }

        if((flags & 0x4000L) != 0L) {
            if(matchesCellNumber) {
                numberType = this.typeText.getResources().getString(2131952358);
            }
        }
        else {
            numberType = null;
        }

        long typeFlags = flags & 0x83L;
        // typeFlags is nonzero whenever the cascade ran, so a work match is applied last and wins.
        if(typeFlags != 0L) {
            if(matchesWorkNumber) {
                numberType = this.typeText.getResources().getString(2131952942);
            }
        }
        else {
            numberType = null;
        }

        if((flags & 0xC0L) != 0L) {
            // The prefix string from resources is joined straight to extension, with no separator.
            TextViewBindingAdapter.setText(this.extensionText, extensionLabel);
        }

        if((flags & 0x81L) != 0L) {
            TextViewBindingAdapter.setText(this.dateText, dateString);
            TextViewBindingAdapter.setText(this.labelText, label);
            TextViewBindingAdapter.setText(this.transcriptText, transcript);
        }

        if((flags & 0x88L) != 0L) {
            TextViewBindingAdapter.setText(this.numberText, number);
        }

        if((flags & 0xA3L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, title);
        }

        if((flags & 0x84L) != 0L) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
        }

        // typeText is written with the cascade's result, or null when a gate in the chain was not
        // set.
        if(typeFlags != 0L) {
            TextViewBindingAdapter.setText(this.typeText, numberType);
        }

        if((flags & 0x90L) != 0L) {
            // GONE for a null or false selection, VISIBLE for true.
            this.visibilityGroup.setVisibility(visibility);
        }
    }
}
