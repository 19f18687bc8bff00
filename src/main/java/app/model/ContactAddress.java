package app.model;

// A contact known for a SIP address: the names the call prompt and the contact row show for it.
public final class ContactAddress {
    /**
     * Both names may be null; nothing here defaults them.
     */
    public String fullName;
    public String displayName;
}
