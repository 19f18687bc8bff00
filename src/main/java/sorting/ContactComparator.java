package sorting;

// The list orders picked by kind: the parts of a session id (5, 7, 11, 13), recent chat sessions
// (10), meeting participant contacts (12) and meeting attendees (14).

import app.callhistory.Contact;

import com.lanralin.snapmobileandroid.objects.ConversationSession;

import java.util.Comparator;

import meeting.Attendee;

/**
 * This is a raw comparator, so each kind only takes its own element type and any other element
 * throws ClassCastException.
 */
public final class ContactComparator implements Comparator {
    public final int kind;
    public final Object owner;

    public ContactComparator(int kind) {
        this(kind, null);
    }

    public ContactComparator(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.kind) {
            // A null ownerDomain on either session throws.
            case 10:
                // Newest first; the session's last message time ("yyyy-MM-dd HH:mm:ss") is kept in
                // ownerDomain and sorts as text.
                return ((ConversationSession) second).ownerDomain.compareTo(((ConversationSession) first).ownerDomain);
            case 12:
                return ((Contact) first).compareContacts((Contact) second);
            case 14:
                // Active speakers (the owner flag) first, then by name ignoring case.
                Attendee a = (Attendee) first;
                Attendee b = (Attendee) second;
                // A true owner flag sorts before a false one.
                if (a.owner != b.owner) {
                    return a.owner ? -1 : 1;
                }
                // Null names compare as empty and so come before every named attendee; "bob" and
                // "Bob" compare equal.
                return String.CASE_INSENSITIVE_ORDER.compare(a.name == null ? "" : a.name, b.name == null ? "" : b.name);
            // Kinds 5, 7, 11 and 13 and any unlisted kind take Strings here; the order is by char
            // code, so "Bob" comes before "alice".
            default:
                // The parts of a session id sort as plain text, so every side that joins the same
                // parts builds the same id.
                return ((String) first).compareTo((String) second);
        }
    }
}
