/*
 * Serializable pair of two nullable objects, with equality and hashing based on both members in
 * order.
 */
package core;

import java.io.Serializable;
import java.util.Objects;

public final class Pair implements Serializable {
    public final Object first;

    public final Object second;

    public Pair(Object obj, Object obj2) {
        this.first = obj;
        this.second = obj2;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        if (!Objects.equals(this.first, pair.first)) {
            return false;
        }
        if (!Objects.equals(this.second, pair.second)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        Object obj = this.first;
        int i = 0;
        // Computes 31 times the first hash plus the second hash, with null counted as 0; for
        // example, (null, x) hashes to x.hashCode().
        int hashCode = (obj == null ? 0 : obj.hashCode()) * 31;
        Object obj2 = this.second;
        if (obj2 != null) {
            i = obj2.hashCode();
        }
        return hashCode + i;
    }

    public String toString() {
        return "(" + this.first + ", " + this.second + ')';
    }
}
