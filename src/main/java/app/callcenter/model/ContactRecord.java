/*
 * Holds one contact entry as public mutable fields that callers fill in directly, with no parsing
 * or constructor logic. Two records are equal when their id, domain and name all match, with null
 * matching null, whatever their other fields hold.
 */
package app.callcenter.model;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.Objects;

public class ContactRecord implements Serializable {
    public String id;
    public String domain;
    public String user;
    public int type;
    public String name;
    public String label;
    public long timestamp;

    public String status;

    public String phone;
    public String email;

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof ContactRecord) {
            ContactRecord contactRecord = (ContactRecord) obj;
            return Objects.equals(id, contactRecord.id) && Objects.equals(domain, contactRecord.domain) && Objects.equals(name, contactRecord.name);
        }
        return false;
    }
}
