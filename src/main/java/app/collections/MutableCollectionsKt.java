/*
 * Helpers that add elements to a collection, or remove matching elements from it, in place.
 */
package app.collections;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public abstract class MutableCollectionsKt {
    public static void addAllTo(Iterable iterable, AbstractCollection abstractCollection) {
        Intrinsics.checkNotNullParameter(abstractCollection, "<this>");
        Intrinsics.checkNotNullParameter(iterable, "elements");
        // A Collection is added in one addAll call; any other Iterable is added one element at a
        // time.
        if (iterable instanceof Collection) {
            abstractCollection.addAll((Collection) iterable);
            return;
        }
        for (Object obj : iterable) {
            abstractCollection.add(obj);
        }
    }

    public static final boolean removeWhereMatching(Collection collection, Function1 predicate, boolean z10) {
        Iterator it = collection.iterator();
        boolean z11 = false;
        while (it.hasNext()) {
            // An element is removed when the predicate's result equals z10, so true removes
            // matches and false keeps only matches. The method returns true if anything was
            // removed, and the collection's iterator must support remove.
            if (((Boolean) predicate.invoke(it.next())).booleanValue() == z10) {
                it.remove();
                z11 = true;
            }
        }
        return z11;
    }
}
