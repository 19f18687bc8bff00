/*
 * Carries the optional phone number for the add-contact screen, read from a navigation Bundle into
 * a map and returned by getNumber. Equality, hashing and the text form all work from that one
 * value.
 */
package app.chat;

import android.os.Bundle;

import java.util.HashMap;

public final class AddContactArgs {

    public final HashMap arguments = new HashMap();

    public String getNumber() {
        return (String) this.arguments.get("number");
    }

    public static AddContactArgs fromBundle(Bundle bundle) {
        AddContactArgs __result = new AddContactArgs();
        // Setting the class loader before reading lets the bundle unpack values using this app's
        // classes.
        bundle.setClassLoader(AddContactArgs.class.getClassLoader());
        if (bundle.containsKey("number")) {
            String number;
            number = bundle.getString("number");
            __result.arguments.put("number", number);
        } else {
            // A missing key still stores null, so after fromBundle the map always holds "number".
            __result.arguments.put("number", null);
        }
        return __result;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        AddContactArgs that = (AddContactArgs) object;
        // Key presence is compared first, so an instance from fromBundle and a fresh empty one are
        // unequal even when both numbers are null.
        if (arguments.containsKey("number") != that.arguments.containsKey("number")) {
            return false;
        }
        return getNumber() == null ? that.getNumber() == null : getNumber().equals(that.getNumber());
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + (getNumber() != null ? getNumber().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AddContactFragmentArgs{"
                + "number=" + getNumber()
                + "}";
    }
}
