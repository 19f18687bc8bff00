/*
 * Base for read-only lists on Kotlin's AbstractCollection. Subclasses supply the size and get, and
 * this class builds the rest of List on them: element-wise equality and hashing, index searches,
 * CallStateListener iterators and subList views. Every index-based mutator throws
 * UnsupportedOperationException.
 */
package app.collections;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.AbstractCollection;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class ReadOnlyList extends AbstractCollection implements List {
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof List)) {
            return false;
        }
        Collection collection = (Collection) obj;
        Intrinsics.checkNotNullParameter(collection, "other");
        // Equal only to another List of the same size whose elements match in order by
        // Intrinsics.areEqual; both iterators advance together.
        if (size() == collection.size()) {
            Iterator it = collection.iterator();
            Iterator it2 = iterator();
            do {
                if (!it2.hasNext()) {
                    return true;
                }
            } while (Intrinsics.areEqual(it2.next(), it.next()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i10 = 1;
        for (Object obj : this) {
            // Same formula as java.util.List.hashCode, so equal lists of any implementation hash
            // alike; [1, 2] gives (31*1 + 1)*31 + 2 = 994.
            i10 = (i10 * 31) + (obj != null ? obj.hashCode() : 0);
        }
        return i10;
    }

    @Override
    public ListIterator listIterator() {
        return new CallStateListener(this, 0);
    }

    @Override
    public ListIterator listIterator(int i10) {
        return new CallStateListener(this, i10);
    }

    @Override
    public int indexOf(Object obj) {
        int i10 = 0;
        for (Object obj2 : this) {
            if (Intrinsics.areEqual(obj2, obj)) {
                return i10;
            }
            i10++;
        }
        return -1;
    }

    @Override
    public Iterator iterator() {
        return new CallStateListener(this, 0);
    }

    @Override
    public int lastIndexOf(Object obj) {
        // Walks backward from the end. After previous() returns an element, nextIndex() is that
        // element's index, so for [a, b, a], lastIndexOf(a) returns 2.
        ListIterator listIterator = listIterator(size());
        while (listIterator.hasPrevious()) {
            if (Intrinsics.areEqual(listIterator.previous(), obj)) {
                return listIterator.nextIndex();
            }
        }
        return -1;
    }

    @Override
    public final List subList(int i10, int i11) {
        // Returns a view that reads through to this list rather than a copy.
        return new ReadOnlySubList(this, i10, i11);
    }

    /**
     * This and the next three mutators all throw, keeping the list read-only.
     */
    @Override
    public final void add(int i10, Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean addAll(int i10, Collection collection) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final Object remove(int i10) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final Object set(int i10, Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
