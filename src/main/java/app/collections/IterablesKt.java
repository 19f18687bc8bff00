/*
 * Returns the exact size of a Collection without iterating it, and 10 for any other Iterable,
 * whose size is unknown.
 */
package app.collections;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collection;

public abstract class IterablesKt {
    public static int collectionSizeOrDefault(Iterable iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        if (iterable instanceof Collection) {
            return ((Collection) iterable).size();
        }
        return 10;
    }
}
