/*
 * Base set whose size is taken from the subclass's count(); iteration is left to subclasses.
 */
package app.collections;

import kotlin.jvm.internal.markers.KMappedMarker;

import java.util.AbstractSet;
import java.util.Set;

public abstract class AbstractReadOnlySet extends AbstractSet implements Set, KMappedMarker {
    public abstract int count();

    @Override
    public final int size() {
        return count();
    }
}
