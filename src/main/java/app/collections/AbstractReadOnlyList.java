/*
 * Base list whose size comes from the subclass's count(), with elements supplied through the
 * abstract elementAt.
 */
package app.collections;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.AbstractList;
import java.util.List;

public abstract class AbstractReadOnlyList extends AbstractList implements List, KMappedMarker {
    @Override
    public final Object remove(int i10) {
        return elementAt(i10);
    }

    public abstract int count();

    public abstract Object elementAt(int i10);

    @Override
    public final int size() {
        return count();
    }
}
