/*
 * Orders two strings by String.compareTo, the lexicographic order of their UTF-16 units. Every
 * kind value reaches this same comparison, and a null or non-String argument throws.
 */
package app.chat;

import java.util.Comparator;

public final class StringComparator implements Comparator {
    public final int kind;

    public StringComparator(int i6) {
        this.kind = i6;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        String str = (String) obj;
        String str2 = (String) obj2;
        switch (this.kind) {
            case 0:
                return str.compareTo(str2);
            default:
                switch (this.kind) {
                    case 0:
                        return str.compareTo(str2);
                    default:
                        return str.compareTo(str2);
                }
        }
    }
}
