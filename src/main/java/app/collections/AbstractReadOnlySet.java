package app.collections;

import app.util.CollectionMarker;

import java.util.AbstractSet;
import java.util.Set;

/**
 * size() always defers to count().
 */
public abstract class AbstractReadOnlySet extends AbstractSet implements Set, CollectionMarker {
    public abstract int count();

    @Override
    public final int size() {
        return count();
    }
}
