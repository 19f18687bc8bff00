/*
 * Immutable name and value string pair implementing the HTTP library's NameValuePair. It compares
 * by both fields, hashes them, and prints them as "name=value".
 */
package message;

import org.apache.http.NameValuePair;
import org.apache.http.util.Args;

import java.io.Serializable;

public final class BasicNameValuePair implements NameValuePair, Cloneable, Serializable {
    public final String name;
    public final String value;

    public BasicNameValuePair(String name, String value) {
        // Name must be non-null or the library check throws; value may be null.
        Args.notNull(name, "Name");
        this.name = name;
        this.value = value;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {

        // Both fields are final String references, so the shallow copy shares them.
        return super.clone();
    }

    @Override
    public final boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        // Only another BasicNameValuePair can be equal; other NameValuePair types return false.
        if (that instanceof BasicNameValuePair) {
            BasicNameValuePair that2 = (BasicNameValuePair) that;
            return this.name.equals(that2.name)
                    && (this.value == null ? that2.value == null : this.value.equals(that2.value));
        }
        return false;
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final String getValue() {
        return this.value;
    }

    @Override
    public final int hashCode() {
        // 629 is 17 times 37. For name "a" (hash 97) and a null value, this gives 726, and the
        // result is 726 * 37 = 26862.
        int hash = 629 + (this.name != null ? this.name.hashCode() : 0);
        return (hash * 37) + (this.value != null ? this.value.hashCode() : 0);
    }

    @Override
    public final String toString() {
        String str = this.name;
        String str2 = this.value;
        // A null value prints just the name, so ("a", null) gives "a" and ("a", "b") gives "a=b".
        if (str2 == null) {
            return str;
        }
        // The extra 1 makes room for the "=" separator.
        int length = str.length() + 1;
        return new StringBuilder(str2.length() + length).append(str).append("=").append(str2).toString();
    }
}
