/*
 * Read-only window onto a ReadOnlyList from a start index up to an exclusive end index, reading
 * elements from the parent without copying them.
 */
package app.collections;

import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.AbstractList;

import java.util.RandomAccess;

public final class ReadOnlySubList extends ReadOnlyList implements RandomAccess {
    public final ReadOnlyList parent;
    public final int offset;
    public final int size;

    public ReadOnlySubList(ReadOnlyList readOnlyList, int i10, int i11) {
        super();
        Intrinsics.checkNotNullParameter(readOnlyList, "list");
        this.parent = readOnlyList;
        this.offset = i10;
        // Before the size is recorded, this rejects a range that falls outside 0 to the parent's
        // size or whose start is after its end; the size stays fixed from then on.
        AbstractList.Companion.checkRangeIndexes$kotlin_stdlib(i10, i11, readOnlyList.size());
        this.size = i11 - i10;
    }

    @Override
    public int getSize() {
        return this.size;
    }

    @Override
    public Object get(int i10) {
        int size = this.size;
        if (i10 < 0 || i10 >= size) {
            throw new IndexOutOfBoundsException("index: " + i10 + ", size: " + size);
        }
        // Indexes are shifted by offset: with offset 2, get(1) reads parent index 3.
        return this.parent.get(this.offset + i10);
    }
}
