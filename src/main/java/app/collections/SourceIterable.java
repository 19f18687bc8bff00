/*
 * Adapts one of three sources to a Kotlin Sequence, chosen by the kind fixed at construction: an
 * Iterable, a sequence-builder block, or a ready-made Iterator.
 */
package app.collections;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.sequences.Sequence;
import kotlin.sequences.SequencesKt;

import java.util.Iterator;

public final class SourceIterable implements Sequence {
    public final int kind;
    public final Object source;

    public SourceIterable(int i10, Object obj) {
        this.kind = i10;
        this.source = obj;
    }

    @Override // kotlin.sequences.Sequence
    public final Iterator iterator() {
        switch (this.kind) {
            case 0:
                // A new iterator on each call, so the sequence can be traversed more than once.
                return ((Iterable) this.source).iterator();
            case 1:
                Function2 block = (Function2) this.source;
                Intrinsics.checkNotNullParameter(block, "block");
                // The sequence builder's iterator: it starts the block as a coroutine that yields
                // the elements.
                return SequencesKt.iterator(block);
            default:
                // Any other kind returns the stored Iterator itself, so all calls share one
                // iterator and the sequence can be traversed once. A source of the wrong type for
                // its kind fails here with ClassCastException.
                return (Iterator) this.source;
        }
    }
}
