/*
 * Holds one participant record read from a JSON object and linked to a local address-book Contact.
 * fromJson copies the keys that are present into the public fields and builds initials from the
 * name. It then looks the Contact up by the part of the uid before "@", falling back to the phone
 * number, and passes the match to applyContact to fill gaps. equals compares field values rather
 * than identity, so two separately parsed copies of the same participant are equal.
 */
package meeting;

import android.content.Context;

import com.lanralin.snapmobileandroid.utilities.ContactUtility;

import app.callhistory.Contact;
import app.logging.AppUtils;

import java.util.Objects;

import org.json.JSONObject;

/**
 * fromJson never sets roleCode, extension, owner or isSelf, so they keep their defaults (null, or
 * false for isSelf and owner) unless assigned directly.
 */
public final class Attendee {
    public String attendeeId;
    public String videoStatus;
    public int secondsSinceUpdate;
    public String roleCode;
    public String uid;
    public String name;
    public String initials;
    public String phoneNumber;
    public String extension;
    public boolean isSelf = false;
    public boolean owner;
    public String status;
    public String audioId;
    public String email;
    public String gravatar;
    public boolean videoRestricted;
    public boolean audioRestricted;
    public boolean accessRestricted;
    public boolean screenshareRestricted;
    public String domain;

    public String joinSource;
    public String role;
    public String audioParticipantMatch;
    public String updateCount;

    public String meetingId;
    public String contactId;

    public Contact contact;

    /**
     * uid and phonenumber are read first with getString, which throws when either key is missing.
     * The catch only prints the trace, so the Attendee is returned with every field at its
     * default. A failure at a later key likewise leaves the fields after it unset.
     */
    public static Attendee fromJson(JSONObject attendee) {
        Attendee a = new Attendee();
        try {
            AppUtils.logDebugDetail("Attendee from json", attendee.toString());
            String uid = attendee.getString("uid");
            String phone = attendee.getString("phonenumber");
            // Read only when present; otherwise secondsSinceUpdate stays 0.
            if (attendee.has("second_since_update"))
                a.secondsSinceUpdate = attendee.getInt("second_since_update");
            if (attendee.has("video_restricted"))
                a.videoRestricted = attendee.getString("video_restricted").equals("1");
            if (attendee.has("join_source")) {
                a.joinSource = attendee.getString("join_source");
            }
            if (attendee.has("role")) {
                a.role = attendee.getString("role");
            }
            if (attendee.has("audio_participant_match")) {
                a.audioParticipantMatch = attendee.getString("audio_participant_match");
            }
            if (attendee.has("domain")) {
                a.domain = attendee.getString("domain");
            }
            if (attendee.has("status_video")) {
                a.videoStatus = attendee.getString("status_video");
            }
            if (attendee.has("audio_restricted")) {
                a.audioRestricted = attendee.getString("audio_restricted").equals("1");
            }
            if (attendee.has("access_restricted")) {
                a.accessRestricted = attendee.getString("access_restricted").equals("1");
            }
            if (attendee.has("screenshare_restricted")) {
                a.screenshareRestricted = attendee.getString("screenshare_restricted").equals("1");
            }
            if (attendee.has("update_count")) {
                a.updateCount = attendee.getString("update_count");
            }
            if (attendee.has("meeting_id")) {
                a.meetingId = attendee.getString("meeting_id");
            }
            if (attendee.has("contact_id")) {
                a.contactId = attendee.getString("contact_id");
            }
            a.uid = uid;
            if (attendee.has("attendee_id")) {
                a.attendeeId = attendee.getString("attendee_id");
            }
            if (attendee.has("name"))
                a.name = attendee.getString("name");

            // Initials from the first letters of up to two name parts
            String name = a.name == null ? "" : a.name.trim();
            StringBuilder initials = new StringBuilder();

            // Only the first two space-separated parts are used, e.g. "ada de lovelace" gives
            // "AD". Runs of spaces count as one separator; a missing or empty name gives empty
            // initials.
            if(name.contains(" ")){
                String[] part = name.split(" +");
                for (int i = 0; i < part.length && i < 2; i++) {
                    initials.append(part[i].substring(0, 1).toUpperCase());
                }
            }else if (!name.isEmpty()) {
                initials.append(name.substring(0, 1).toUpperCase());
            }
            a.initials = initials.toString();
            a.phoneNumber = phone;
            if (attendee.has("status"))
                a.status = attendee.getString("status");
            if (attendee.has("audio_id"))
                a.audioId = attendee.getString("audio_id");
            if (attendee.has("email"))
                a.email = attendee.getString("email");

            // A uid with a domain part is cut at the first "@" before the lookup, e.g. "abc@host"
            // becomes "abc". A uid without "@" is used whole.
            String cleanUid = uid;
            if(uid.contains("@"))
                cleanUid = cleanUid.substring(0, cleanUid.indexOf("@"));
            Contact contact = ContactUtility.findContact(cleanUid);
            // The phone number is tried only when the uid lookup returns null.
            if(contact == null) contact = ContactUtility.findContact(phone);
            // The context passed is null, so here the contact never supplies the name, only the
            // email and the avatar.
            a.applyContact(contact, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return a;
    }

    // Fills a missing name and email and the avatar from the matched contact
    public void applyContact(Contact contact, Context context) {
        if(contact != null){
            // The name is filled only when a Context is passed, and an existing non-empty name is
            // never replaced.
            if((name == null || "".equals(name)) && context != null){
                name = contact.getFormattedName(context);
            }
            if(email == null || "".equals(email)){
                email = contact.getPrimaryEmail();
            }
            // The avatar URL is overwritten on every non-null contact, even when gravatar was
            // already set.
            gravatar = contact.getAvatarUrl();
        }
        // The contact is stored even when null, which clears an earlier link while keeping the
        // name, email and gravatar already copied from it.
        this.contact = contact;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof Attendee){
            Attendee attendee = (Attendee) o;
            // Every field except the contact reference is compared; primitives are boxed and
            // compared by value, and null strings match only null.
            return  Objects.equals(this.roleCode, attendee.roleCode) &&
            Objects.equals(this.uid, attendee.uid) &&
            Objects.equals(this.name, attendee.name) &&
            Objects.equals(this.extension, attendee.extension) &&
            Objects.equals(this.initials, attendee.initials) &&
            Objects.equals(this.email, attendee.email) &&

            Boolean.valueOf(this.isSelf).equals(attendee.isSelf) &&

                Objects.equals(this.gravatar, attendee.gravatar) &&
                Objects.equals(this.joinSource, attendee.joinSource) &&
                Objects.equals(this.role, attendee.role) &&
                Objects.equals(this.audioParticipantMatch, attendee.audioParticipantMatch) &&
                Objects.equals(this.videoStatus, attendee.videoStatus) &&
                Objects.equals(this.updateCount, attendee.updateCount) &&
                Objects.equals(this.meetingId, attendee.meetingId) &&
                Objects.equals(this.contactId, attendee.contactId) &&
                Objects.equals(this.attendeeId, attendee.attendeeId) &&
                Objects.equals(this.phoneNumber, attendee.phoneNumber) &&
                Objects.equals(this.status, attendee.status) &&
                Objects.equals(this.audioId, attendee.audioId) &&
                Integer.valueOf(this.secondsSinceUpdate).equals(attendee.secondsSinceUpdate) &&

                Boolean.valueOf(this.videoRestricted).equals(attendee.videoRestricted) &&
                Boolean.valueOf(this.audioRestricted).equals(attendee.audioRestricted) &&
                Boolean.valueOf(this.accessRestricted).equals(attendee.accessRestricted) &&
                Boolean.valueOf(this.screenshareRestricted).equals(attendee.screenshareRestricted) &&
                Objects.equals(this.domain, attendee.domain) &&
                Boolean.valueOf(this.owner).equals(attendee.owner);
        }
        return false;
    }

    @Override
    public String toString(){
        // Builds JSON-like text by concatenation, so a null value appears as "null" inside quotes.
        // The "role" key carries roleCode, and processed, id and isOwner are fixed literals.
        return "{" +
            "\"name\":\"" + this.name + "\"," +
            "\"email\":\"" + this.email + "\"," +
            "\"role\":\"" + this.roleCode + "\"," +
            "\"uid\":\"" + this.uid + "\"," +
            "\"processed\":\"null\""+ "," +
            "\"id\":\"null\""+ "," +
            "\"isOwner\":\"false\"" +"," +
                "\"isSelf\":\"" + this.isSelf + "\"" + "," +
                "\"gravatar\":\"" + this.gravatar + "\"," +
                "\"extension\":\"" + this.extension + "\"" +
            "}";

    }



}
