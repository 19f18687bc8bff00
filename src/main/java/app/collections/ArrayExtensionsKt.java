/*
 * Static helpers for arrays: wrapping one as a List, null-aware membership, range copies and
 * fills, collecting non-null elements, joining to a comma-separated string, and taking the only
 * element of a char array. Each works directly on the arrays passed in, and the copy and fill
 * helpers change the destination array in place.
 */
package app.collections;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

public abstract class ArrayExtensionsKt {
    public static List asList2(Object[] objArr) {
        Intrinsics.checkNotNullParameter(objArr, "<this>");
        // Arrays.asList returns a fixed-size view backed by the array, so set writes through to
        // the array and add or remove throw.
        List asList = Arrays.asList(objArr);
        Intrinsics.checkNotNullExpressionValue(asList, "asList(this)");
        return asList;
    }

    public static boolean contains(Object[] objArr, Object obj) {
        int i10;
        Intrinsics.checkNotNullParameter(objArr, "<this>");
        // A null target is compared with ==, because equals cannot be called on it; any other
        // target uses Intrinsics.areEqual, so array elements may be null.
        if (obj == null) {
            i10 = 0;
            while (true) {
                if (i10 >= objArr.length) {
                    i10 = -1;
                    break;
                } else if (objArr[i10] == null) {
                    break;
                } else {
                    i10++;
                }
            }
        } else {
            i10 = 0;
            while (true) {
                if (i10 >= objArr.length) {
                    i10 = -1;
                    break;
                } else if (Intrinsics.areEqual(obj, objArr[i10])) {
                    break;
                } else {
                    i10++;
                }
            }
        }
        // The loops leave the index of the first match or -1, so an empty array or a miss gives
        // false.
        return i10 >= 0;
    }

    /**
     * Copies source[i11, i12) into destination starting at i10. For example, i10 = 0, i11 = 2, i12
     * = 5 copies three elements to destination indexes 0 to 2. System.arraycopy throws
     * IndexOutOfBoundsException when either range falls outside its array.
     */
    public static void copyInto(int i10, int i11, int i12, Object[] objArr, Object[] objArr2) {
        Intrinsics.checkNotNullParameter(objArr, "<this>");
        Intrinsics.checkNotNullParameter(objArr2, "destination");
        System.arraycopy(objArr, i11, objArr2, i10, i12 - i11);
    }

    /**
     * The same copy for byte arrays with the arguments in another order: i10 is the destination
     * offset, i11 the source start and i12 the exclusive source end.
     */
    public static void copyBytesInto(byte[] bArr, int i10, int i11, byte[] bArr2, int i12) {
        Intrinsics.checkNotNullParameter(bArr, "<this>");
        Intrinsics.checkNotNullParameter(bArr2, "destination");
        System.arraycopy(bArr, i11, bArr2, i10, i12 - i11);
    }

    public static void fillRange(Object[] objArr, Object value, int i10, int i11) {
        Intrinsics.checkNotNullParameter(objArr, "<this>");
        // i10 is inclusive and i11 exclusive; Arrays.fill throws when the range is reversed or out
        // of bounds.
        Arrays.fill(objArr, i10, i11, value);
    }

    public static void fillAll(Object[] objArr, Object value) {
        fillRange(objArr, value, 0, objArr.length);
    }

    public static ArrayList filterNotNullToList(Object[] objArr) {
        ArrayList arrayList = new ArrayList();
        for (Object obj : objArr) {
            if (obj != null) {
                arrayList.add(obj);
            }
        }
        return arrayList;
    }

    public static String joinToString(Object[] objArr) throws IOException {
        StringBuilder sb2 = new StringBuilder();
        ((Appendable) sb2).append((CharSequence) "");
        int i10 = 0;
        for (Object obj : objArr) {
            // The counter puts the ", " separator before every element but the first, so ["a", 3]
            // gives "a, 3" and an empty array gives an empty string.
            i10++;
            if (i10 > 1) {
                ((Appendable) sb2).append((CharSequence) ", ");
            }
            // With no transform given, appendElement writes each element's string form.
            StringsKt.appendElement(sb2, obj, null);
        }
        ((Appendable) sb2).append((CharSequence) "");
        String sb3 = sb2.toString();
        Intrinsics.checkNotNullExpressionValue(sb3, "joinTo(StringBuilder(), \u2026ed, transform).toString()");
        return sb3;
    }

    /**
     * Throws NoSuchElementException for an empty array and IllegalArgumentException for two or
     * more elements.
     */
    public static char single(char[] cArr) {
        Intrinsics.checkNotNullParameter(cArr, "<this>");
        int length = cArr.length;
        if (length == 0) {
            throw new NoSuchElementException("Array is empty.");
        } else if (length == 1) {
            return cArr[0];
        } else {
            throw new IllegalArgumentException("Array has more than one element.");
        }
    }
}
