package app.model;

// One SIP address of a contact, as a contact picker lists it; contact is null for an address that
// no known contact has.
public final class ContactEntry {
    public ContactAddress contact;
    public String address;

    /**
     * Returns the stored address, null until it is set.
     */
    public String getAddress() {
        return address;
    }
}
