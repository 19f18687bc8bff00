/*
 * Holds one voicemail's caller, time, length, audio link, transcription and notes, with notes as
 * the one mutable field. It derives initials from the caller name and defines equality and hashing
 * over its text fields.
 */
package app.callhistory;

import app.crypto.keys.StringBuilders;

import java.io.Serializable;
import java.util.Objects;

public final class Voicemail implements Serializable {

    public final String transcription;

    public final String fromName;

    public final String url;

    public final String recordTime;

    public final String duration;

    public final String fromNumber;

    public final String index;

    public final boolean forwarded;

    public String notes;

    public Voicemail(String fromName, String recordTime, String duration, String url, String fromNumber, String transcription, String index, boolean forwarded, String notes) {
        this.fromName = fromName;
        this.recordTime = recordTime;
        this.duration = duration;
        this.index = index;
        this.fromNumber = fromNumber;
        this.transcription = transcription;
        this.forwarded = forwarded;
        // Drops every "amp;" so an escaped "&amp;" becomes "&". url must be non-null, or the
        // constructor throws.
        this.url = url.replace("amp;", "");
        this.notes = notes;
    }

    public final String getInitials() {
        final String initial = this.fromName;
        // First letter of the name, plus the letter after the first space if there is one.
        if (this.fromName.length() > 1) {
            final StringBuilder initials = StringBuilders.newBuilder("" + initial.charAt(0));
            if (initial.contains(" ")) {
                // Guards charAt against a space at the very end of the name.
                if (initial.length() > initial.indexOf(" ") + 1) {
                    initials.append(initial.charAt(initial.indexOf(" ") + 1));
                }
            }
            return initials.toString();
        }
        return "";
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof Voicemail)) {
            return false;
        }
        final Voicemail that = (Voicemail) object;
        // Two voicemails are equal when every text field matches, notes included, with null
        // matching only null; forwarded is not compared.
        return Objects.equals(this.duration, that.duration)
                && Objects.equals(this.fromName, that.fromName)
                && Objects.equals(this.fromNumber, that.fromNumber)
                && Objects.equals(this.url, that.url)
                && Objects.equals(this.recordTime, that.recordTime)
                && Objects.equals(this.index, that.index)
                && Objects.equals(this.transcription, that.transcription)
                && Objects.equals(this.notes, that.notes);
    }

    /**
     * notes is left out of the hash so that editing notes does not move the object in a hash set.
     */
    @Override
    public final int hashCode() {
        // Every field hashed here is also compared in equals, so equal voicemails always hash
        // alike.
        return Objects.hash(this.duration, this.fromName, this.fromNumber, this.url, this.recordTime, this.index, this.transcription);
    }

    @Override
    public final String toString() {
        // notes is left out of this text.
        return "From name: " + this.fromName + ", Record time: " + this.recordTime + ", Duration: " + this.duration + ", URL: " + this.url + ", Index: " + this.index + ", From number: " + this.fromNumber + ", Is forwarded: " + this.forwarded + ", Transcription: " + this.transcription;
    }

}
